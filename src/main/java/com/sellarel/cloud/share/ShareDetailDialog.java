/*
 * Shows a dialog that shares a page of content into a chat. onAttach reads the chat, share type
 * and measure type from TemporaryData. Building the dialog asks the factory registered under 11
 * for a CloudShareDialogPage made from those two types, and embeds its view above a message box.
 * Send runs a chain of callbacks: the page uploads its data, the returned url is sent with the
 * chat, any typed message is sent, and a success dialog shows. A nonzero code in a step, Cancel, a
 * cancel event and dismiss() all go to closeDialog, which finishes the host activity.
 */
package com.sellarel.cloud.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.dialog.DialogFactoryRegistry;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDetailDialog extends DialogFragment {

    private CloudShareDialogPage page;
    private IChat chat;
    private int shareType;
    private EditText messageInput;
    private LinearLayout detailContainer;
    private Dialog progressDialog;
    private Context context;
    private String measureType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each key is read only if present; otherwise chat stays null, shareType 0 and measureType
        // null. This runs before onCreateDialog, which needs shareType and measureType to build
        // the page.
        if (TemporaryData.containsKey("share_carried")) {
            chat = (IChat) TemporaryData.get("share_carried");
        }
        if (TemporaryData.containsKey("share_type")) {
            // The stored value must be an Integer; it is unboxed into the int field.
            shareType = (Integer) TemporaryData.get("share_type");
        }
        if (TemporaryData.containsKey("measure_type")){
            measureType = (String) TemporaryData.get("measure_type");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stored for the later steps: showProgress, showSuccessDialog and closeDialog use it, and
        // closeDialog casts it to Activity.
        context = getActivity();
        return createDialog();
    }

    private Dialog createDialog() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_detail, null);
        bindViews(contentView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.action_send, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitShare();
            }
        });
        builder.setNegativeButton(com.sellarel.mchat.R.string.action_cancel, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeDialog();
            }
        }).setInverseBackgroundForced(getUserVisibleHint());
        builder.setView(contentView);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel event ends the whole flow, the same as the Cancel button.
        super.onCancel(dialog);
        closeDialog();
    }

    private void bindViews(View contentView) {
        messageInput = (EditText) contentView.findViewById(R.id.et_leave_message);
        detailContainer = (LinearLayout) contentView.findViewById(R.id.rl_detail);
        // Create page,And connect the user data
        page = (CloudShareDialogPage) DialogFactoryRegistry.get(11).createPage(getActivity(), shareType, measureType);
        // The page comes from shareType and measureType read in onAttach. With no page, the
        // activity is finished while the dialog is still being built.
        if (page != null) {
            View v = page.getView();
            detailContainer.addView(v);
        } else {
            closeDialog();
        }
    }

    /**
     * Step one: the page uploads its data. Progress shows here and each callback dismisses it. A
     * null result or a nonzero code finishes the activity. The url stays null
     * if it is missing or unreadable, and is still passed on.
     */
    private void submitShare() {
        if (page != null) {
            showProgress();
            TaskListener listener = new TaskListener() {

                @Override
                public void onPostExecute(int taskId, TaskResult result) {
                    super.onPostExecute(taskId, result);
                    // Progress is dismissed here and not shown again, so the url and message steps
                    // run without it; their later dismissProgress calls then do nothing.
                    dismissProgress();
                    if (result == null){
                        closeDialog();
                        return;
                    }
                    if (result.getErrorCode() == 0) {
                        // On code 0 the result is read as a JsonResponse to reach the reply
                        // object.
                        JSONObject object = ((JsonResponse) result).getJson();
                        String url = null;
                        if (object.has("url") && !object.isNull("url")) {
                            try {
                                url = object.getString("url");
                                FrameworkLog.logInfo(getClass().getSimpleName(), "share webview url:" + url);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        sendShareUrl(url);
                    } else {
                        closeDialog();
                    }
                }
            };
            // The page receives the listener, and the chain goes on only when the page calls back.
            page.onTaskResult(listener);
        }
    }

    /**
     * Step two hands the listener, chat and url to the page. A nonzero code finishes the activity;
     * on code 0 a typed message goes to sendLeaveMessage, otherwise the success dialog shows.
     */
    private void sendShareUrl(String url) {
        if (page != null) {
            TaskListener listener = new TaskListener() {

                @Override
                public void onPostExecute(int taskId, TaskResult result) {
                    super.onPostExecute(taskId, result);
                    dismissProgress();
                    if (result.getErrorCode() != 0) {
                        closeDialog();
                    } else {
                        // 分享发送数据成功，有留言则发送留言
                        String leaveMassage = ShareDetailDialog.this.messageInput.getText().toString();
                        // The text is read when the callback runs, so whatever was typed until
                        // then is sent; a message of only spaces is not empty and is sent too.
                        if (!TextUtils.isEmpty(leaveMassage)) {
                            sendLeaveMessage(leaveMassage);
                        } else {
                            // 分享发送数据成功，留言为空，显示成功。
                            showSuccessDialog();
                        }
                    }
                }
            };
            page.setShareCallback(listener, chat, url);
        }
    }

    /**
     * Step three sends the message to the chat's server-side interlocutor id using the current
     * account. chat comes from onAttach, so this needs "share_carried" to have been in
     * TemporaryData.
     */
    private void sendLeaveMessage(String messageBody) {
        TaskListener listener = new TaskListener() {
            @Override
            public void onPostExecute(int taskId, TaskResult result) {
                super.onPostExecute(taskId, result);
                dismissProgress();
                if (result.getErrorCode() != 0) {
                    closeDialog();
                } else {
                    showSuccessDialog();
                }
            }
        };
        MessageController.sendMessageWithAccount(context, AccountProxy.getInstance().getCurrentAccount(), chat.getIChatInterlocutorIdServer(),
                messageBody, Integer.valueOf(0), listener);
    }

    /**
     * Shows a separate, non-cancelable result dialog; tapping its text or the confirm button
     * finishes the activity.
     */
    private void showSuccessDialog() {
        dismissProgress();
        LayoutInflater inflater = LayoutInflater.from(context);
        View shareResultView = inflater.inflate(R.layout.dialog_share_template, null);
        ImageView shareImag = (ImageView) shareResultView.findViewById(com.sellarel.subscribe.R.id.iv_icon);
        TextView declareText = (TextView) shareResultView.findViewById(R.id.tv_declare);
        declareText.setText(R.string.share_info_success);
        shareImag.setImageDrawable(context.getResources().getDrawable(R.drawable.testresultsview_ic_done));
        declareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setPositiveButton(com.sellarel.mchat.R.string.action_confirm, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeDialog();
            }
        });

        builder.setView(shareResultView);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showProgress() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View customerDialog = inflater.inflate(R.layout.layout_dialog_progress_image, null);
        ImageView img = (ImageView) customerDialog.findViewById(com.sellarel.subscribe.R.id.img);
        // 加载动画
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), com.sellarel.mchat.R.anim.anim_rotate_loading);
        // The rotation runs on the image inside the loading-styled dialog shown below.
        img.startAnimation(operatingAnim);

        // Each call creates a new dialog and keeps only that one in progressDialog, which
        // dismissProgress later closes.
        progressDialog = new Dialog(context, R.style.loading_dialog);
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        progressDialog.setContentView(customerDialog, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        progressDialog.show();
    }

    /**
     * Can be called any number of times: it acts only when a dialog is showing, and any exception
     * from dismiss is ignored.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void closeDialog() {
        dismissProgress();
        // context is the activity taken in onCreateDialog; finishing it also tears down this
        // fragment.
        Activity activity = (Activity) context;
        activity.finish(); // 在Dialog中返回，是结束了整个异步场景
    }

    @Override
    public void dismiss() {
        // Overridden so that dismissing the fragment from code also finishes the activity, after
        // the dialog itself is dismissed.
        super.dismiss();
        // 退出时将异步回调结束掉
        closeDialog();
    }
}
