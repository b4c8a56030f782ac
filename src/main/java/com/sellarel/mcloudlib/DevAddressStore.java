/*
 * Lazily opens a private SharedPreferences file named DevAdr and hands it out through one shared
 * instance. setContext must be called before the first getInstance, because that call reads
 * appContext to open the file.
 */
package com.sellarel.mcloudlib;

import android.content.Context;
import android.content.SharedPreferences;

public class DevAddressStore {

  public static Context appContext;
  private static DevAddressStore instance;
  private static SharedPreferences prefs;

  public static void setContext(final Context context) {
    appContext = context;
  }

  public static DevAddressStore getInstance() {
    if (instance == null) {
      instance = new DevAddressStore();
      prefs = appContext.getSharedPreferences("DevAdr", Context.MODE_PRIVATE);
    }
    return instance;
  }

  public SharedPreferences getPreferences() {
    return prefs;
  }
}
