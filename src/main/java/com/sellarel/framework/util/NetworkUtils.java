/*
 * Answers questions about the device's network from the active NetworkInfo that the
 * ConnectivityManager reports: whether a network is available or connected, and which kind it is
 * as one of the TYPE_ constants. Every check goes through getActiveNetwork, so a null context, a
 * missing service or no active network all read as "none" instead of throwing. getIpAddress works
 * apart from that, walking the NetworkInterface list for a usable IPv4 address.
 */
package com.sellarel.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's network state.
 */
public final class NetworkUtils {

    /** No network. */
    public static final int TYPE_NONE = 0;
    /**
     * TYPE_WIFI to TYPE_4G are what getNetworkType returns for a connected network of that kind.
     */
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;
    /** A network of another kind. */
    public static final int TYPE_OTHER = 99;

    private NetworkUtils() {
    }

    /**
     * Returns null for a null context, and also when the system gives no ConnectivityManager or
     * there is no active network; every caller must treat null as "no network".
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Available only means a connection is possible, so this can be true while isConnected is
     * still false.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isAvailable();
    }

    /**
     * Same answer as isNetworkAvailable.
     */
    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Same answer as isConnected.
     */
    public static boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    /**
     * One of the TYPE_ constants.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected still counts as TYPE_NONE.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // Past this check only mobile networks remain; ethernet, bluetooth and the like fall to
        // TYPE_OTHER.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_OTHER;
        }
        // The mobile subtype picks the generation, e.g. HSPA gives TYPE_3G and LTE gives TYPE_4G;
        // a subtype not listed, including ones newer than LTE, gives TYPE_OTHER.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            default:
                return TYPE_OTHER;
        }
    }

    /**
     * The device's first IPv4 address that is not a loopback one, or null.
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // An address of 4 bytes is IPv4 (IPv6 has 16), so the first non-loopback IPv4
                    // address in interface order wins.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list the interfaces is reported the same way as finding no address:
            // null.
            return null;
        }
        return null;
    }
}
