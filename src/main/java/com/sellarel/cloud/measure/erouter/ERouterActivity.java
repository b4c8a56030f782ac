/*
 * Hosts the data-transfer device setup flow: onCreate puts an ERouterConfigFragment into the
 * layout container, and later screens are swapped in through replaceFragment. The shared
 * NativeDlna instance is initialised in every onStart and uninitialised only in finish. goBack is
 * what fragments call for their back button.
 */
package com.sellarel.cloud.measure.erouter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.measure.erouter.dlna.NativeDlna;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;

public class ERouterActivity extends BaseActivity {

	private MeasureBaseFragment currentFragment;
	private NativeDlna dlna = NativeDlna.getInstance();

	public static void start(Context context) {
		if (context == null) return;
		Intent intent = new Intent();
		intent.setClass(context, ERouterActivity.class);
		// NEW_TASK lets start be called with any Context, such as an application context, not only
		// an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_measure_data);

		currentFragment = new ERouterConfigFragment();
		replaceFragment(currentFragment);
	}

	@Override protected void onStart() {
		super.onStart();
		// Runs on each onStart, so after the activity returns from the background init is called
		// again without an uninit in between.
		dlna.init();
	}


	@Override
	public void finish() {
		super.finish();
		dlna.uninit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	public void replaceFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The tag is the fragment's simple class name, and the fragment is never added to the back
		// stack. Allowing state loss lets a replace made from a callback after the state is saved
		// go through instead of throwing.
		ft.replace(com.sellarel.subscribe.R.id.measure_data_container, fragment, fragment.getClass().getSimpleName());
		ft.commitAllowingStateLoss();
	}

	public void goBack(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		int count = fragmentManager.getBackStackEntryCount();
		// replaceFragment adds no back stack entries, so with only it in use the count stays 0 and
		// goBack finishes the activity.
		if(count<1) {
			finish();
		} else {
			fragmentManager.popBackStack();
		}
	}
}
