/*
 * Stand-in for JPush (cn.jiguang jpush SDK, not served by any registry as used here). No push
 * server is reached: the activity base JPush measures sessions with; nothing is measured here.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
