/*
 * Binds a notification row and lets the user answer pending requests. fillFromItem picks a binder
 * by the message type code. The binders fill the avatar, title, description, status and action
 * views and set their visibility, because a reused row still shows whatever the previous message
 * left there. Request rows whose isAcceptInvite is null show accept and refuse buttons that call
 * sendResponse. sendResponse posts a Y or N answer through a KeyValueRequestTask and, on success,
 * fires property events so their listeners can reload.
 */
package com.sellarel.cloud.contact.viewholder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.KeyValueRequestTask;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.dbtable.NotifyMessage;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.rafy.R;

/**
 * 用于消息处理
 * 
 */
public class NotifyViewHolder extends BaseViewHolder {

	/**
	 * Taken from the row view in the constructor. It is used to resolve resources, build the
	 * progress dialog and show error toasts.
	 */
	private Context context;

	private LinearLayout processLayout;

	private ImageView groupAvatar;

	private TextView titleText;

	private TextView descriptionText;

	private TextView statusText;

	private TextView actionText;

	private Button acceptButton;

	private Button refuseButton;

	/**
	 * The original title colours are captured in init so the request binders can restore them
	 * after a notice binder has turned the title shadow_dark on the same reused views.
	 */
	private ColorStateList titleTextColors;

	public NotifyViewHolder(View contentView) {
		super(contentView);
		context = contentView.getContext();
	}

	@Override
	public void init(View view) {

		processLayout = (LinearLayout) view.findViewById(R.id.ll_process);

		groupAvatar = (ImageView) view.findViewById(R.id.image_group_avator);

		titleText = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_group_name);
		titleTextColors = titleText.getTextColors();

		descriptionText = (TextView) view.findViewById(R.id.tv_group_descripton);

		statusText = (TextView) view.findViewById(R.id.tv__action_status);

		actionText = (TextView) view.findViewById(R.id.tv_action);

		acceptButton = (Button) view.findViewById(R.id.btn_accept);

		refuseButton = (Button) view.findViewById(R.id.btn_refuse);
	}

	@Override
	public void fillFromItem(Object data) {

		super.fillFromItem(data);

		final NotifyMessage message = (NotifyMessage) data;
		final String senderNickname = message.getSenderNickname();

		// Codes 1 to 6 go to the group binders, 101 to 103 to the contact request binders and 110
		// to 112 to the access binders. Any other code matches no case, so the views keep what
		// they already held.
		switch (message.getMessageType()) {

		case 1:
			bindGroupInvite(message, senderNickname);
			break;

		case 2:
			bindGroupJoinSuccess(message, senderNickname);
			break;

		case 3:
			bindGroupJoinRejected(message, senderNickname);
			break;

		case 4:
			bindGroupKick(message);
			break;

		case 5:
			bindGroupQuit(message, senderNickname);
			break;

		case 6:
			bindGroupDismiss(message);
			break;

		case 101:
			bindFriendRequest(message);
			break;

		case 102:
			bindContactApplyAccepted(message);
			break;

		case 103:
			bindContactApplyRejected(message);
			break;

		case 110:
			bindAccessRequest(message);
			break;

		case 111:
			bindAgreeNotice(message);
			break;

		case 112:
			bindRejectNotice(message);
			break;

		}

	}

	/**
	 * 家庭成员设备授权提醒
	 * 
	 * @param message
	 */
	private void bindAccessRequest(final NotifyMessage message) {

		// Laid out like a friend request: the sender's avatar, a fixed title in its original
		// colour, and a description that joins the nickname, a request phrase and the permission
		// description.
		String senderImage = message.getSenderImagefile();
		ImageLoader.getInstance().displayImage(senderImage, groupAvatar);
		titleText.setText(R.string.access_request);
		titleText.setTextColor(titleTextColors);
		statusText.setVisibility(View.GONE);

		String senderNickname = message.getSenderNickname();
		String requestTips = context.getResources().getString(R.string.your_request);
		// getPermTypeDescription supplies a string resource id, which getString resolves to text
		// here.
		String requestDes = context.getResources().getString(message.getPermTypeDescription());

		descriptionText.setText(senderNickname + requestTips + requestDes);
		descriptionText.setVisibility(View.VISIBLE);

		// isAcceptInvite works as a three-state Boolean: null means still pending, true accepted
		// and false refused. The unboxing below runs only after the null check.
		if (message.isAcceptInvite() != null) {
			// 已接受或拒绝
			actionText.setVisibility(View.VISIBLE);
			processLayout.setVisibility(View.GONE);

			if (message.isAcceptInvite()) {
				actionText.setText(getResString(R.string.group_notify_agree));
			} else {
				actionText.setText(getResString(R.string.group_notify_refuse));
			}

		} else {
			// 未处理
			processLayout.setVisibility(View.VISIBLE);
			actionText.setVisibility(View.GONE);

			// Listeners are set again on every bind, so the buttons of a reused row answer for the
			// message now shown and not an earlier one.
			acceptButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendResponse(true, message);
				}
			});
			refuseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendResponse(false, message);
				}
			});
		}
	}

	/**
	 * 家庭成员同意设备授权提醒
	 * 
	 * @param message
	 */
	private void bindAgreeNotice(final NotifyMessage message) {

		// Access notices show the fixed exit-group icon and hide the description and buttons. The
		// whole sentence goes in the title in shadow_dark, and the status text stays visible but
		// empty.
		statusText.setVisibility(View.VISIBLE);
		statusText.setText("");

		groupAvatar.setImageResource(R.drawable.group_ic_exitgroup);
		descriptionText.setVisibility(View.GONE);

		String senderNickname = message.getSenderNickname();
		processLayout.setVisibility(View.GONE);
		String requestTips = context.getResources().getString(R.string.agree_with_you);
		String requestDes = context.getResources().getString(message.getPermTypeDescription());
		String requireTips = context.getResources().getString(R.string.application);

		// Built by plain concatenation: the nickname, the agreement phrase, the permission
		// description, then the R.string.application text.
		titleText.setText(senderNickname + requestTips + requestDes + requireTips);
		titleText.setTextColor(getResColor(R.color.shadow_dark));
	}

	/**
	 * 家庭成员拒绝设备授权提醒
	 * 
	 * @param message
	 */
	private void bindRejectNotice(final NotifyMessage message) {

		// Same as the agree notice, with the rejected_you phrase in place of the agreement phrase.
		statusText.setVisibility(View.VISIBLE);
		statusText.setText("");

		groupAvatar.setImageResource(R.drawable.group_ic_exitgroup);
		descriptionText.setVisibility(View.GONE);
		processLayout.setVisibility(View.GONE);

		String senderNickname = message.getSenderNickname();
		String requestTips = context.getResources().getString(R.string.rejected_you);
		String requestDes = context.getResources().getString(message.getPermTypeDescription());
		String requireTips = context.getResources().getString(R.string.application);

		titleText.setText(senderNickname + requestTips + requestDes + requireTips);
		titleText.setTextColor(getResColor(R.color.shadow_dark));
	}

	/**
	 * 同意联系人邀请绑定
	 * 
	 * @param message
	 */
	private void bindContactApplyAccepted(final NotifyMessage message) {
		// Same shape as the access notices, but the title comes from a template whose placeholder
		// receives the sender nickname.
		statusText.setVisibility(View.VISIBLE);
		statusText.setText("");

		groupAvatar.setImageResource(R.drawable.group_ic_exitgroup);
		descriptionText.setVisibility(View.GONE);
		processLayout.setVisibility(View.GONE);

		String contactAgree = getResString(R.string.group_notify_agree_contact_apply);
		titleText.setText(String.format(contactAgree, message.getSenderNickname()));
		titleText.setTextColor(getResColor(R.color.shadow_dark));
	}

	/**
	 * 拒绝联系人邀请绑定
	 * 
	 * @param message
	 */

	private void bindContactApplyRejected(final NotifyMessage message) {

		// Mirrors the accepted case, using the refuse template.
		statusText.setVisibility(View.VISIBLE);
		statusText.setText("");

		groupAvatar.setImageResource(R.drawable.group_ic_exitgroup);
		descriptionText.setVisibility(View.GONE);
		processLayout.setVisibility(View.GONE);

		String contactAgree = getResString(R.string.group_notify_refuse_contact_apply);
		titleText.setText(String.format(contactAgree, message.getSenderNickname()));
		titleText.setTextColor(getResColor(R.color.shadow_dark));
	}

	private String getResString(int resId) {
		return context.getResources().getString(resId);
	}

	private int getResColor(int color) {
		return context.getResources().getColor(color);
	}

	@Deprecated
	private void bindGroupInvite(final NotifyMessage message, final String senderNickname) {

		// Builds the group image address by passing the group id to UrlFormatter to fill into the
		// path template.
		String groupImage = UrlFormatter.format("/app/groupImage?groupid=%s", new Object[]{message.getGroupId()});

		ImageLoader.getInstance().displayImage(groupImage, groupAvatar);
		titleText.setText(message.getGroupName());

		statusText.setVisibility(View.GONE);

		// The nickname and the invite phrase are joined into the description. This binder does not
		// set the description's visibility.
		descriptionText.setText(senderNickname + getResString(R.string.group_notify_invite_into));

		if (message.isAcceptInvite() != null) {
			// 已接受或拒绝
			actionText.setVisibility(View.VISIBLE);

			if (message.isAcceptInvite()) {
				actionText.setText(getResString(R.string.group_notify_agree));
			} else {
				actionText.setText(getResString(R.string.group_notify_refuse));
			}

		} else {
			// 未处理
			actionText.setVisibility(View.GONE);
			processLayout.setVisibility(View.GONE);

			acceptButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	@Deprecated
	private void bindGroupJoinSuccess(final NotifyMessage message, final String senderNickname) {

		// Group notices share one shape: the status is shown but empty, the exit-group icon is
		// used, the description and buttons are hidden, and the title comes from a template drawn
		// in shadow_dark.
		statusText.setVisibility(View.VISIBLE);
		statusText.setText("");

		groupAvatar.setImageResource(R.drawable.group_ic_exitgroup);
		descriptionText.setVisibility(View.GONE);
		processLayout.setVisibility(View.GONE);

		String joinSuccess = getResString(R.string.group_notify_success_join);
		// This template takes two arguments in order: the sender nickname, then the group name.
		titleText.setText(String.format(joinSuccess, senderNickname, message.getGroupName()));
		titleText.setTextColor(getResColor(R.color.shadow_dark));
	}

	@Deprecated
	private void bindGroupJoinRejected(final NotifyMessage message, final String senderNickname) {

		statusText.setVisibility(View.VISIBLE);
		statusText.setText("");

		groupAvatar.setImageResource(R.drawable.group_ic_exitgroup);
		descriptionText.setVisibility(View.GONE);
		processLayout.setVisibility(View.GONE);

		String joinSuccess = getResString(R.string.group_notify_refuse_join);
		titleText.setText(String.format(joinSuccess, senderNickname, message.getGroupName()));
		titleText.setTextColor(getResColor(R.color.shadow_dark));
	}

	@Deprecated
	private void bindGroupKick(final NotifyMessage message) {

		statusText.setVisibility(View.VISIBLE);
		statusText.setText("");

		groupAvatar.setImageResource(R.drawable.group_ic_exitgroup);
		descriptionText.setVisibility(View.GONE);
		processLayout.setVisibility(View.GONE);

		String joinSuccess = getResString(R.string.group_notify_kick);
		// The kick and dismiss templates take only the group name.
		titleText.setText(String.format(joinSuccess, message.getGroupName()));
		titleText.setTextColor(getResColor(R.color.shadow_dark));
	}

	@Deprecated
	private void bindGroupQuit(final NotifyMessage message, final String senderNickname) {

		statusText.setVisibility(View.VISIBLE);
		statusText.setText("");

		groupAvatar.setImageResource(R.drawable.group_ic_exitgroup);
		descriptionText.setVisibility(View.GONE);
		processLayout.setVisibility(View.GONE);

		// Like the join messages, the quit template gets the nickname first and the group name
		// second.
		String joinSuccess = getResString(R.string.group_notify_quite);
		titleText.setText(String.format(joinSuccess, senderNickname, message.getGroupName()));
		titleText.setTextColor(getResColor(R.color.shadow_dark));
	}

	@Deprecated
	private void bindGroupDismiss(final NotifyMessage message) {

		statusText.setVisibility(View.VISIBLE);
		statusText.setText("");

		groupAvatar.setImageResource(R.drawable.group_ic_exitgroup);
		descriptionText.setVisibility(View.GONE);
		processLayout.setVisibility(View.GONE);

		String joinSuccess = getResString(R.string.group_notify_dismiss);
		titleText.setText(String.format(joinSuccess, message.getGroupName()));
		titleText.setTextColor(getResColor(R.color.shadow_dark));

	}

	/**
	 * 联系人申请消息类型
	 * 
	 * */
	private void bindFriendRequest(final NotifyMessage message) {

		// Unlike the notices, this row loads the sender's image file as the avatar. The
		// description is the nickname followed by the friend_invite phrase.
		String senderImage = message.getSenderImagefile();
		ImageLoader.getInstance().displayImage(senderImage, groupAvatar);
		titleText.setText(R.string.friend_request);
		titleText.setTextColor(titleTextColors);
		descriptionText.setVisibility(View.VISIBLE);

		statusText.setVisibility(View.GONE);

		descriptionText.setText(message.getSenderNickname()
				+ context.getResources().getString(R.string.friend_invite));

		// A pending request (null) shows the buttons. An answered one hides them and shows the
		// outcome text instead.
		if (message.isAcceptInvite() != null) {
			actionText.setVisibility(View.VISIBLE);
			processLayout.setVisibility(View.GONE);

			if (message.isAcceptInvite()) {
				actionText.setText(getResString(R.string.group_notify_agree));
			} else {
				actionText.setText(getResString(R.string.group_notify_refuse));
			}

		} else {
			processLayout.setVisibility(View.VISIBLE);
			actionText.setVisibility(View.GONE);

			acceptButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendResponse(true, message);
				}
			});

			refuseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendResponse(false, message);
				}
			});
		}
	}

	/**
	 * 接受或拒绝消息中的请求
	 * 
	 * @param ifAgree
	 *            是否同意
	 * @param message
	 */
	private void sendResponse(boolean ifAgree, NotifyMessage message) {
		// With no current account the token stays null and is still passed to the task.
		Account account = AccountProxy.getInstance().getCurrentAccount();
		String access_token = null;
		if (account != null) {
			access_token = account.getAccessToken();
		}
		int messageId = message.getMessageId();
		// The answer goes out with the message id, as Y for accept and N for refuse.
		String action = ifAgree?"Y":"N";
		KeyValueRequestTask task = new KeyValueRequestTask(access_token, messageId, action, null);
		// The progress handler shows a dialog with the process_load text while the task runs.
		CustomDialogProgress progressHandler = new CustomDialogProgress(context, context.getString(R.string.process_load));
		task.setProgressHandler(progressHandler);
		task.setListener(new TaskListener() {
			@Override
			public void onPostExecute(int state, TaskResult result) {
				super.onPostExecute(state, result);
				// A non-zero error code shows an error toast for that code, and the list is not
				// refreshed.
				if (result.getErrorCode() != 0) {
					ErrorDialogManager.showErrorToast(context, 12, result.getErrorCode());
				} else {
					// 刷新列表
					PropertyCenter.getInstance().firePropertyChange("property_cp_list", null, null);
					// A second event goes out so that listeners of the notification property, and
					// not only of the contact list, are told. Both events carry null old and new
					// values.
					PropertyCenter.getInstance().firePropertyChange("property_refresh_notify", null, null);
				}

			}
		});
		task.execute();
	}

}
