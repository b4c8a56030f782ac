/*
 * Hosts a ProfileFragment for a ProfileModel carried in the intent and owns the toolbar around it.
 * The right toolbar button posts a ProfileSaveEvent on the EventBus, and the fragment does the
 * actual saving. In next-step mode the back arrow stays hidden and the back key is ignored. On
 * every start, the toolbar title view is handed to each attached fragment that implements
 * ToolbarTitleAware so it can fill in the text.
 */
package com.sellarel.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.profile.model.ProfileModel;
import com.sellarel.profile.model.ProfileSaveEvent;
import com.sellarel.widget.ToolbarTitleAware;

import org.greenrobot.eventbus.EventBus;

public class ProfileActivity extends BaseActivity {
	/**
	 * Copies the title, origin and task id out of the model into separate extras, which the
	 * fragment reads back from the host intent.
	 */
	public static void start(Context context, ProfileModel model) {
		final Intent intent = new Intent(context, ProfileActivity.class);
		intent.putExtra(ProfileFragment.ARG_PROFILE, model);
		intent.putExtra("key_title",model.getTitle());
		intent.putExtra("jump_from",model.getJumpFrom());
		intent.putExtra("key_taskId",model.getTaskId());
		context.startActivity(intent);
	}

	/**
	 * Builds a fresh model from only the key and account id. Title, origin and task id come from
	 * the arguments rather than from that model.
	 */
	public static void startWithParams(Context context, String key,
									   String accountId,String title,int taskId, String from) {
		final Intent intent = new Intent(context, ProfileActivity.class);
		ProfileModel model = new ProfileModel(key, accountId);
		intent.putExtra(ProfileFragment.ARG_PROFILE, model);
		intent.putExtra("key_title",title);
		intent.putExtra("jump_from",from);
		intent.putExtra("key_taskId",taskId);
		context.startActivity(intent);
	}

	/**
	 * Read from the intent in onCreate. The click handlers and onBackPressed dereference it, so
	 * the ProfileFragment.ARG_PROFILE extra must be present.
	 */
	ProfileModel model;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.profile_activity_main);

		ImageView action_left = (ImageView) findViewById(R.id.action_left);
		action_left.setImageResource(ResourceUtil.getDrawableId(this, "public_ic_back"));
		final TextView save = ((TextView) findViewById(R.id.toolbar_right));
		model = (ProfileModel) getIntent().getSerializableExtra(ProfileFragment.ARG_PROFILE);
		// The same button reads "下一步" in next-step mode and "保存" otherwise, and posts the same
		// event either way.
		if(model.isNextStep()){
			save.setText("下一步");
		}else{
			save.setText("保存");
		}
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event carries the model's scheme so that only a fragment showing that scheme
				// reacts. nextStep is set only in next-step mode and is otherwise left as
				// constructed.
				ProfileSaveEvent event = new ProfileSaveEvent();
				event.scheme = model.getScheme();
				if(model.isNextStep())
					event.nextStep = true;
				EventBus.getDefault().post(event);
			}
		});
		// The back arrow is made visible and closes the screen only outside next-step mode.
		if (!model.isNextStep()) {
			action_left.setVisibility(View.VISIBLE);
			action_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores it and adding again would stack a duplicate.
		if (arg0 == null) {
			final ProfileFragment fragment = new ProfileFragment();
			// All intent extras are forwarded so that the fragment finds the model under
			// ProfileFragment.ARG_PROFILE in its arguments.
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, fragment).commit();
		}
	}
	@Override
	public void onBackPressed() {
	    // In next-step mode the back key does nothing, so the user can only leave through the save
	    // flow.
	    if(!model.isNextStep())
	        super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (getIntent() != null) {
			if (getIntent().hasExtra("key_title")) {
				View titleView = findViewById(R.id.toolbar_title);
				if (titleView != null) {
					if (titleView instanceof TextView) {
					}
				}
			}
		}
		// Runs on every start, so a title set by the fragment is reapplied after returning to this
		// screen.
		refreshToolbarTitle();
	}

	private void refreshToolbarTitle() {
		final View titleView = findViewById(R.id.toolbar_title);
		if (titleView == null) {
			return;
		}
		if (!(titleView instanceof TextView)) {
			return;
		}
		// getFragments() may return null, which is counted as zero fragments, so the loop is
		// skipped.
		for (int i = 0; i < (getSupportFragmentManager().getFragments() == null ? 0
				: getSupportFragmentManager().getFragments().size()); i++) {
			final Fragment f = getSupportFragmentManager().getFragments()
					.get(i);
			// Each matching fragment gets the same toolbar TextView and decides itself what text
			// to show.
			if (f instanceof ToolbarTitleAware) {
				((ToolbarTitleAware) f)
						.setTitle((TextView) findViewById(R.id.toolbar_title));
			}
		}
	}
}
