/*
 * Shows the details of one subscription, handed over through TemporaryData under "key_subscribe",
 * and lets the user remove it. start saves the item, preLoadData reads it back, initUI builds the
 * action bar and finds the views, and postInitUI fills the views or shows a toast and finishes
 * when no item was found. Removal runs a TwoFieldRequestTask with the account token and the
 * subscription id. On error code 0 it deletes the local record, fires "property_subscribe_del"
 * through PropertyCenter and closes the screen.
 */
package com.sellarel.cloud.subscribe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.TwoFieldRequestTask;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.subscribe.store.SubscribeStore;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.RoundedImageView;

public class ViewSubscribeActivity extends BasePermissionActivity implements View.OnClickListener {

    /**
     * Read in preLoadData only if the key exists. When it is null, postInitUI shows a toast and
     * finishes before any view is filled.
     */
    private Subscribe subscribe;

    private TextView nickView;
    private TextView ageView;
    private ImageView careaboutView;
    private Button cancelButton;
    /**
     * Kept so that deleteSubscribe can ignore taps while an earlier removal is still running.
     */
    private TwoFieldRequestTask deleteTask;

    private RoundedImageView avatarView;

    /**
     * Only datas[0] is used. Calling with no arguments throws ArrayIndexOutOfBoundsException, and
     * a null first argument leaves any value already stored under the key in place.
     */
    public static void start(Context context, Object... datas) {
        if (datas[0] != null) {
            TemporaryData.save("key_subscribe", datas[0]);
        }
        Intent intent = new Intent(context, ViewSubscribeActivity.class);
        context.startActivity(intent);
    }

    @SuppressLint("InlinedApi")
    protected void initActionBar() {

        // Replaces the default bar content with a custom view that fills the bar, holding the
        // title and a back button wired to onClick.
        ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View v = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image_more, null);
        ((TextView) v.findViewById(com.sellarel.profile.R.id.actionbar_title)).setText(R.string.indicator_number_details);
        ImageButton ib = (ImageButton) v.findViewById(com.sellarel.widget.R.id.actionbar_left);
        ib.setBackgroundResource(R.drawable.public_ic_back);
        ib.setOnClickListener(this);
        //隐藏actionBar的icon
        actionBar.setCustomView(v, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // Assumes the custom view's parent is a Toolbar and zeroes its content insets so the
        // custom view spans the full bar width.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }

    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        if (TemporaryData.containsKey("key_subscribe"))
            subscribe = (Subscribe) TemporaryData.get("key_subscribe");
    }

    @Override
    protected void initUI() {
        super.initUI();
        // The action bar is configured before setContentView and calls methods on
        // getSupportActionBar's result, so the theme must provide a support action bar.
        initActionBar();
        setContentView(R.layout.activity_subscribe_detail);
        avatarView = (RoundedImageView) findViewById(R.id.tv_group_member_icon);
        careaboutView = (ImageView) findViewById(R.id.iv_careabout);
        nickView = (TextView) findViewById(R.id.tv_group_member_nick);
        ageView = (TextView) findViewById(R.id.tv_group_member_age);
        // The cancel button's id comes from another module's R class.
        cancelButton = (Button) findViewById(com.sellarel.mchat.R.id.btn_cancel);
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        if (subscribe == null) {
            // 入口参数为空的情况下，不展示详情，而是返回处理。
            ToastUtil.show(ViewSubscribeActivity.this, getString(R.string.unindicator_number_description));
            finish();
            return;
        }

        ImageLoader.getInstance();
        ImageLoader.displayImage(subscribe.getHeadPortrait(), avatarView);

        // The verification badge is shown only for a non-empty verify value; a null or empty value
        // hides it.
        if (!TextUtils.isEmpty(subscribe.getVerify())) {
            careaboutView.setVisibility(View.VISIBLE);
        } else {
            careaboutView.setVisibility(View.GONE);
        }

        nickView.setText(subscribe.getSubscribeName());
        ageView.setText(subscribe.getSubscribeDescription());

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 删除关注
                deleteSubscribe(ViewSubscribeActivity.this, subscribe);
            }
        });
    }

    /**
     * The synchronized modifier and the RUNNING check together keep a second tap from starting
     * another request while one is running. With no current account, nothing happens.
     */
    public synchronized void deleteSubscribe(Context context, final Subscribe account) {

        final Account acc = AccountProxy.getInstance().getCurrentAccount();
        if (acc == null) {
            return;
        }

        if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        // Sends the current account's access token and the id of the Subscribe passed in.
        deleteTask = new TwoFieldRequestTask(acc.getAccessToken(), account.getId());
        deleteTask.setProgressHandler(new CustomDialogProgress(context, getString(R.string.punlic_loading)));
        deleteTask.setListener(new TaskListener() {
            @Override
            public void onPostExecute(int tag, TaskResult taskResult) {
                super.onPostExecute(tag, taskResult);
                // A non-zero code shows an error toast and keeps the screen open. Zero removes the
                // local record for this account, notifies listeners with null old and new values,
                // and finishes.
                int errorCode = taskResult.getErrorCode();
                if (errorCode != 0)
                    ErrorDialogManager.showErrorToast(ViewSubscribeActivity.this, 16, errorCode);
                else {
                    SubscribeStore.deleteSubscribe(acc, account);
                    PropertyCenter.getInstance().firePropertyChange("property_subscribe_del", null, null);
                    finish();
                }
            }
        });
        deleteTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Only the action bar's back button is routed here; the cancel button has its own
        // listener.
        if (v.getId() == com.sellarel.widget.R.id.actionbar_left) {
            finish();
        }
    }
}
