/*
 * Hosts one task fragment built by a serializable FragmentFactory passed in the intent under
 * "key_task_provider". preLoadData reads the factory from the intent on first creation, or from
 * saved state on recreation, and finishes the activity when it is null. onCreate then sets up the
 * toolbar back icon and adds the factory's fragment to the measure container only on first
 * creation. The factory is written back into the saved state so recreation can read it again.
 */
package com.sellarel.cloud.assignment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.sellarel.cloud.base.controller.module.factory.FragmentFactory;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.annotation.Layout;
import com.sellarel.mcloud.rafy.R;

@Layout(layout = R.layout.activity_measure)
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {

    private FragmentFactory<?> taskProvider;

    /**
     * On first creation, an intent without the key leaves taskProvider null and does not finish,
     * while a key holding null finishes. On recreation, a missing key or a null value finishes.
     */
    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        if (savedInstanceState == null) {
            if (getIntent() != null && getIntent().getExtras() != null) {
                Bundle mBundle = getIntent().getExtras();
                if (mBundle.containsKey("key_task_provider")) {
                    taskProvider = (FragmentFactory<?>) mBundle.getSerializable("key_task_provider");
                    if (!hasTaskProvider()) {
                        finish();
                    }
                }
            }
        } else {
            if (savedInstanceState.containsKey("key_task_provider")) {
                taskProvider = (FragmentFactory<?>) savedInstanceState.getSerializable("key_task_provider");
                if (!hasTaskProvider()) {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    private boolean hasTaskProvider() {
        return taskProvider != null;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(com.sellarel.mchat.R.id.cloud_toolbar);
        ImageView mLeft = (ImageView) findViewById(com.sellarel.mchat.R.id.action_left);
        mLeft.setImageResource(R.drawable.public_ic_back);
        mLeft.setOnClickListener(this);
        mLeft.setVisibility(View.VISIBLE);
		// Only on first creation, and only with a provider (without one preLoadData has finished the
		// activity); on recreation the fragment manager restores the fragment that was added before.
		if (savedInstanceState == null && hasTaskProvider()) {
            // If the factory returns null, this is only logged and no fragment is added.
            if (taskProvider.createFragment(getIntent().getExtras()) == null) {
                Log.e(getClass().getSimpleName(), "检查初始页");
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(R.id.measure_container, taskProvider.createFragment(getIntent().getExtras()));
                ft.commit();
            }
		}
	}

	/**
	 * Acts only on the first back press, not on key repeats, and finishes when the back stack
	 * holds at most one entry. The fragment is added without addToBackStack, so the count is
	 * normally 0. The key still goes to the superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() <= 1) {
                finish();
            }
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the factory even when it is null, and a null value makes the recreated activity
        // finish in preLoadData.
        outState.putSerializable("key_task_provider", taskProvider);
    }

    /**
     * Only the toolbar back icon, registered in onCreate, is handled.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == com.sellarel.mchat.R.id.action_left) {
            finish();
        }
    }
}
