/*
 * Lists notification messages for the current account and lets the user delete one after a long
 * press and a confirmation. preLoadData builds a NotifyMessageController tied to the current
 * account and gives the adapter its cache. initUI depends on that adapter when it fills the list,
 * and postInitUI starts the first refresh. Between onStart and onStop the adapter observes the
 * controller, and a property_refresh_notify event reloads the data. onDestroy removes the
 * controller from ControllerManager.
 */
package com.sellarel.cloud.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.sellarel.cloud.contact.adapter.NotifyMessageAdapter;
import com.sellarel.cloud.contact.adapter2.NotifyMessageDao;
import com.sellarel.cloud.contact.cache.NotifyMessageController;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.data.controller.ControllerManager;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.NotifyMessage;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class NotifyActivity extends BasePermissionActivity implements
        View.OnClickListener, PropertyChangeListener {

    private LinearLayout emptyView;
    private ListView listView;
    private NotifyMessageAdapter adapter;

    private NotifyMessageController controller;

    /**
     * SINGLE_TOP delivers the intent to an instance already at the top of the task instead of
     * stacking a second one. setFlags replaces any flags the intent already had.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, NotifyActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(starter);
    }

    /**
     * Unlike the fragment, this assumes getSupportActionBar is non-null. Zero content insets on
     * the hosting Toolbar let the custom view span the full width of the bar.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        View customView = LayoutInflater.from(this).inflate(
                R.layout.custom_actionbar_with_image, null);
        TextView actionbarTitle = (TextView) customView
                .findViewById(R.id.actionbar_title);
        // The title is registered for clicks, but onClick acts only on the left button.
        actionbarTitle.setOnClickListener(this);
        ImageButton actionbarLeft = (ImageButton) customView
                .findViewById(com.sellarel.widget.R.id.actionbar_left);
        actionbarLeft.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        actionbarLeft.setOnClickListener(this);
        actionbarTitle.setText(getResources().getString(
                com.sellarel.mcloud.rafy.R.string.indicator_message));

        actionBar.setCustomView(customView, layoutParams);
        actionBar
                .setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        // Each activity instance creates its own controller, and onDestroy removes it from
        // ControllerManager.
        controller = new NotifyMessageController();
        controller.setAccount(AccountProxy.getInstance().getCurrentAccount());

        adapter = new NotifyMessageAdapter(this);
        // The adapter reads from this same cache, so list positions match cache indices, which the
        // long-click handler depends on.
        NotifyMessageDao dao = (NotifyMessageDao) controller.getCache();
        adapter.setCache(dao);
    }

    @Override
    protected void initUI() {
        initActionBar();
        setContentView(com.sellarel.mcloud.rafy.R.layout.activity_notify);
        listView = (ListView) super.findViewById(com.sellarel.mcloud.rafy.R.id.list_group_notify);
        emptyView = (LinearLayout) super.findViewById(com.sellarel.subscribe.R.id.ll_empty);

        listView.setAdapter(adapter);
    }

    @Override
    protected void postInitUI() {
        // All three refresh arguments are null. The adapter sees controller updates only while it
        // is registered as an observer, between onStart and onStop.
        controller.refresh(null, null, null);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Looks up the message by clicked position in the controller's cache. Returning
                // false reports the long click as not consumed.
                NotifyMessageDao dao = (NotifyMessageDao) controller.getCache();
                showDeleteConfirm(dao.get(position));
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        adapter.setEmptyView(emptyView);
        controller.addObserver(adapter);
        PropertyCenter.getInstance().addPropertyChangeListener(this);

        // Visibility is set once from the current count; after that, the adapter holds the empty
        // view.
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Deletion runs only on the positive button; cancel, back or touching outside dismisses with
     * no action.
     */
    public void showDeleteConfirm(final NotifyMessage message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(com.sellarel.mcloud.rafy.R.string.history_list_delete_content);
        builder.setCancelable(true);
        builder.setPositiveButton(com.sellarel.mchat.R.string.action_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMessage(message);
                    }
                });
        builder.setNegativeButton(com.sellarel.mchat.R.string.action_cancel,
                null);
        builder.show();
    }

    private void deleteMessage(NotifyMessage message) {

        controller.deleteNotification(getApplicationContext(), message,
                new OnCompleteListener() {
                    @Override
                    public void onComplete(int taskId, Object target) {
                        // The callback can arrive after the user has left. When the activity is
                        // finishing, nothing is shown. Otherwise ErrorDialogManager is called on
                        // every completion with the fixed code 12, the task id and the application
                        // context.
                        if (NotifyActivity.this.isFinishing()) {
                            return;
                        }
                        ErrorDialogManager.showErrorDialog(
                                getApplicationContext(),
                                12,
                                taskId, true);
                    }
                });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart, so neither the adapter nor this listener gets updates while the
        // activity is stopped.
        controller.deleteObserver(adapter);
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ControllerManager.getInstance().remove(controller);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.sellarel.widget.R.id.actionbar_left) {
            finish();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Any other property name is ignored.
        if (event.getPropertyName().equals(
                "property_refresh_notify")) {
            controller.refresh(null, null, null);
        }
    }
}
