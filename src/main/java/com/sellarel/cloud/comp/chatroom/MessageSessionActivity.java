/*
 * Lists the account's recent message sessions and opens a chat for the one tapped. start stores
 * the session type and subscription in static fields, and preLoadData uses them to build the
 * SessionAdapter and run a SessionListTask. When that task ends, the adapter reloads and the empty
 * view shows if no rows are left. The list is reloaded again on resume, after the long-press
 * action, and on a property_refresh_chatroom event received while the activity is started.
 */
package com.sellarel.cloud.comp.chatroom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.SessionListTask;
import com.sellarel.cloud.comp.chatroom.adapter.SessionAdapter;
import com.sellarel.cloud.comp.chatroom.session.MessageSessionManager;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.widget.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 最近联系人<br/>
 */
public class MessageSessionActivity extends BasePermissionActivity implements View.OnClickListener, PropertyChangeListener {
	private ListView listView;
	private SessionListTask loadTask;
	/**
	 * Static so that start can pass values to the instance it launches.
	 */
	private static int sessionType;
	private Account account = AccountProxy.getInstance().getCurrentAccount();
	private static Subscribe subscribe;
	private SessionAdapter adapter;
	private LinearLayout emptyView;

	public static void start(Context context, int sessionType, Subscribe subscribe) {
		MessageSessionActivity.sessionType = sessionType;
		MessageSessionActivity.subscribe = subscribe;
		Intent intent = new Intent(context, MessageSessionActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Tapping the title reloads the sessions, but only in verbose mode.
		int id = v.getId();
		if (id == R.id.actionbar_left) {
			finishWithAnimation();
		} else if (id == com.sellarel.profile.R.id.actionbar_title) {
			if (FrameworkFlags.verboseMode) {
				loadSessions();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	private void setupActionBar() {
		ActionBar mBar = getSupportActionBar();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View v = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		TextView textView = (TextView) v.findViewById(com.sellarel.profile.R.id.actionbar_title);
		textView.setText(com.sellarel.mcloud.rafy.R.string.indicator_chat);
		textView.setOnClickListener(this);

		ImageButton btn = (ImageButton) v.findViewById(com.sellarel.widget.R.id.actionbar_left);
		btn.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		btn.setOnClickListener(this);

		mBar.setCustomView(v, lp);
		mBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mBar.setDisplayShowCustomEnabled(true);

		// The custom view's parent is cast to Toolbar and its insets zeroed so the bar spans the
		// full width.
		if (mBar.getCustomView() != null && mBar.getCustomView().getParent() != null) {
			((Toolbar) mBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}

	}

	private void loadSessions() {
		// A new task starts only when none exists or the previous one is no longer running, so
		// triggers that arrive during a load are dropped rather than queued.
		if (loadTask == null || (loadTask != null && loadTask.getStatus() != AsyncTask.Status.RUNNING)) {
			loadTask = new SessionListTask(sessionType, MessageSessionActivity.subscribe);
			loadTask.setListener(new TaskListener() {
				@Override
				public void onPostExecute(int cmd, TaskResult result) {
					super.onPostExecute(cmd, result);
					// On completion the adapter reloads and the empty view is toggled by the
					// resulting row count.
					if (adapter != null) {
						adapter.reload();
						if (adapter.getCount() == 0) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
					}
				}
			});
			loadTask.execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the session type is written to the saved state; preLoadData reads it back before
		// building the adapter.
		outState.putInt("session_type", MessageSessionActivity.sessionType);
	}

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);
		if (savedInstanceState != null) {
			MessageSessionActivity.sessionType = savedInstanceState.getInt("session_type");
		}
		// The adapter is created here, before initUI attaches it to the list.
		adapter = new SessionAdapter(this, account, sessionType);
		loadSessions();
	}

	@Override
	protected void preInitUI() {
		super.preInitUI();
		setupActionBar();
		setContentView(com.sellarel.mcloud.rafy.R.layout.activity_session);
	}

	@Override
	protected void initUI() {
		super.initUI();
		listView = (ListView) findViewById(com.sellarel.mcloud.rafy.R.id.lv_sessions);
		emptyView = (LinearLayout) findViewById(com.sellarel.subscribe.R.id.ll_empty);
		listView.setAdapter(adapter);
	}

	@Override
	protected void postInitUI() {
		super.postInitUI();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the MessageSession itself, so ChatRoomActivity.start uses it as is
				// without calling findOrCreateSession.
				MessageSession session = (MessageSession) adapter.getItem(position);
				ChatRoomActivity.start(MessageSessionActivity.this, session);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final MessageSession session = (MessageSession) adapter.getItem(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(MessageSessionActivity.this);
				builder.setTitle(session.getSessionTitle());
				// Only the first entry of the chattag array acts: it sets action flag 1001 on the
				// session, saves it and reloads the list; any other choice only closes the dialog.
				builder.setItems(getResources().getStringArray(com.sellarel.mcloud.rafy.R.array.chattag), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int which) {
						if (which == 0) {
							session.setActionFlag(1001);
							MessageSessionManager.saveSession(session);
							adapter.reload();
						}
					}
				});
				builder.show();
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return, which picks up changes made in the chat screen while this one
		// was not listening.
		if (adapter != null) {
			adapter.reload();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Listening stops here, so refresh events fired while another screen is in front are
		// missed, and the reload in onResume covers them.
		PropertyCenter.getInstance().removePropertyChangeListener(MessageSessionActivity.this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The event fired by ChatRoomActivity.finish; other property names are ignored.
		if (event.getPropertyName().equals("property_refresh_chatroom")) {
			loadSessions();
		}
	}
}
