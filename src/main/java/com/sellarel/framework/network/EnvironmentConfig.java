package com.sellarel.framework.network;

import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.sellarel.framework.network.config.PreferenceHolder;
import com.sellarel.framework.task.TaskResult;

/**
 * Where the server is. The base URL is a setting: the system property {@code mcloud.baseUrl},
 * else the preference {@link #KEY_BASE_URL}, else the default host.
 */
public final class EnvironmentConfig {

    public static final String PROPERTY_BASE_URL = "mcloud.baseUrl";
    public static final String KEY_BASE_URL = "environment_base_url";
    public static final String DEFAULT_BASE_URL = "https://dev.api-host.example";

    private EnvironmentConfig() {
    }

    private static String configuredBaseUrl() {
        String url = System.getProperty(PROPERTY_BASE_URL);
        if (TextUtils.isEmpty(url)) {
            SharedPreferences preferences = PreferenceHolder.INSTANCE.getPreferences();
            url = preferences == null ? null : preferences.getString(KEY_BASE_URL, null);
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static boolean hasBaseUrl() {
        return configuredBaseUrl() != null;
    }

    public static String getBaseUrl() {
        String url = configuredBaseUrl();
        return url == null ? DEFAULT_BASE_URL : url;
    }

    public static String getServerUrl() {
        return getBaseUrl();
    }

    public static String getUrl(String path) {
        return getBaseUrl() + path;
    }

    public static String buildUrl(String path) {
        return getBaseUrl() + path;
    }

    /**
     * The absolute URL of a server path; null stays null.
     */
    public static String resolve(String path) {
        return path == null ? null : getBaseUrl() + path;
    }

    /**
     * The app's folder in the external storage.
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/sellarel";
    }

    public static String getEnvironmentInfo() {
        return "API: " + getBaseUrl();
    }

    /**
     * Sends a GET to the URL (a network check) and logs the answer's code.
     */
    public static int request(String url, NetworkSettings settings) {
        int code = execute(url, settings.method(NetworkSettings.GET)).getCode();
        android.util.Log.d("EnvironmentConfig", url + " -> " + code);
        return code;
    }

    /**
     * Sends the request to the URL as the settings say and reads the server's answer (a failed
     * connection answers with a non-zero code).
     */
    public static TaskResult execute(String url, NetworkSettings settings) {
        java.net.HttpURLConnection connection = null;
        try {
            connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setRequestMethod(settings.getMethod());
            connection.setConnectTimeout(settings.getConnectTimeout());
            connection.setReadTimeout(settings.getReadTimeout());
            if (settings.getBody() != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(settings.getBody());
            }
            java.io.InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            java.io.ByteArrayOutputStream answer = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            connection.disconnect();
            return JsonResponse.parse(answer.toString("UTF-8"));
        } catch (java.io.IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            JsonResponse failure = new JsonResponse();
            failure.setCode(-1);
            failure.setMessage(String.valueOf(e.getMessage()));
            return failure;
        }
    }
}
