/*
 * Opens the contact list used for sharing. When no network is available it shows an error dialog
 * and finishes; otherwise it adds a ContactFragment to the container.
 */
package com.sellarel.cloud.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.contact.ContactFragment;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.rafy.R;

public class ShareActivity extends BasePermissionActivity {

	public static void start(Context ctx) {
		Intent intent = new Intent(ctx, ShareActivity.class);
		ctx.startActivity(intent);
	}

	public ContactFragment contactFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		if (!NetworkUtils.isNetworkAvailable(this)) {
			ErrorDialogManager.showErrorDialog(this, 13, 18100, true);
			finish();
			return;
		}

		// Only on a fresh start: after recreation the fragment manager restores the fragment, and
		// adding it again would stack a second copy.
		if (savedInstanceState == null) {
			showContactFragment();
		}
	}

	private void showContactFragment() {
		if (contactFragment == null) {
			contactFragment = new ContactFragment();
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(com.sellarel.mchat.R.id.container, contactFragment);
		// Kept off the back stack, so Back leaves the activity; commitAllowingStateLoss lets the
		// commit through even after state is saved.
		ft.disallowAddToBackStack();
		ft.commitAllowingStateLoss();
	}
}
