/*
 * Binds a row of the phone address book list and handles the actions it offers. The contact's
 * primary type picks the action label, its colour and enabled state, and which number list
 * supplies the number shown. The same type is read again when the action text is tapped. Type 0
 * leads to creating a new contact, through a chooser when there are several numbers. Type 1 looks
 * up the first number with a data query, and on success builds a ContactPerson from the JSON reply
 * and opens the friend application screen.
 */
package com.sellarel.cloud.contact.viewholder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.task.TaskLauncher;
import com.sellarel.cloud.contact.ActivityApplyFriendDetail;
import com.sellarel.cloud.contact.ActivityCreateFriend;
import com.sellarel.cloud.contact.bean.PhoneContact;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.subscribe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * 手机通讯录
 */
public class PhoneContactHolder extends BaseViewHolder {

	private View rootView;
	private Context context;
	private TextView nameText;
	private TextView messageText;
	private TextView operationText;

	public PhoneContactHolder(View itemView) {
		super(itemView);
		rootView = itemView;
		context = rootView.getContext();
	}

	@Override
	public void init(View view) {
		nameText = (TextView) view.findViewById(R.id.tv_name);
		messageText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_message);
		operationText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_operation);
	}

	@Override
	public void fillFromItem(Object item) {
		super.fillFromItem(item);
		// 设置数据
		final PhoneContact phoneContact = (PhoneContact) item;
		nameText.setText(phoneContact.getDisplayName());
		// Only the first number from the current type's list is shown; a null or empty list leaves
		// the message blank.
		StringBuilder numbers = new StringBuilder();
		switch (phoneContact.getPrimaryType()) {
		case 0: // 新建
			operationText.setVisibility(View.VISIBLE);
			operationText.setEnabled(true);
			operationText.setTextColor(context.getResources().getColor(com.sellarel.mcloud.rafy.R.color.font_measure_title_lightblue));
			operationText.setText(context.getString(com.sellarel.mcloud.rafy.R.string.contact_action_create_short));
			List<String> unUsePhoneNumbers = phoneContact.getPhonesByType(0);
			if (unUsePhoneNumbers != null && unUsePhoneNumbers.size() > 0) {
				numbers.append(unUsePhoneNumbers.get(0));
			}
			messageText.setText(numbers.toString());
			break;
		case 1: // 添加
			operationText.setVisibility(View.VISIBLE);
			operationText.setEnabled(true);
			operationText.setTextColor(context.getResources().getColor(com.sellarel.mcloud.rafy.R.color.font_measure_title_lightblue));
			operationText.setText(context.getString(com.sellarel.mcloud.rafy.R.string.contact_action_add_short));
			List<String> needToAddNumbers = phoneContact.getPhonesByType(1);
			if (needToAddNumbers != null && needToAddNumbers.size() > 0) {
				numbers.append(needToAddNumbers.get(0));
			}
			messageText.setText(numbers.toString());
			break;
		case 2: // 已添加
			operationText.setVisibility(View.VISIBLE);
			operationText.setText(context.getString(com.sellarel.mcloud.rafy.R.string.contact_action_added_short));
			operationText.setEnabled(false);
			operationText.setTextColor(context.getResources().getColor(com.sellarel.mcloud.rafy.R.color.font_measure_title_lightgray));
			List<String> addedNumbers = phoneContact.getPhonesByType(2);
			if (addedNumbers != null && addedNumbers.size() > 0) {
				numbers.append(addedNumbers.get(0));
			}
			messageText.setText(numbers.toString());
			break;
		// Any type other than 0, 1 or 2 hides the action text and shows the first number of type
		// -1.
		default:
			operationText.setVisibility(View.GONE);
			List<String> invalidNumbers = phoneContact.getPhonesByType(-1);
			if (invalidNumbers != null && invalidNumbers.size() > 0) {
				numbers.append(invalidNumbers.get(0));
			}
			messageText.setText(numbers.toString());
			break;
		}
		// The listener is set on every bind, including types whose action text is hidden or
		// disabled.
		operationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final List<String> phones;
				// The type is read at click time, and any type other than 0 or 1 does nothing.
				switch (phoneContact.getPrimaryType()) {
				case 0:
					showInviteDialog(phoneContact);
					break;

				case 1:
					phones = phoneContact.getPhonesByType(1);
					if (phones != null && phones.size() > 0) {
						final String phone = phones.get(0);
						applyFriend(phone);
					}
					break;
				}
			}
		});
	}

	private void showInviteDialog(final PhoneContact phoneContact) {
		final List<String> phones = phoneContact.getPhonesByType(0);
		// With two or more numbers the user picks one from a list whose items are the numbers
		// themselves, so which indexes straight into items. With one number the create screen
		// opens at once.
		if (phones.size() > 1) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(String.format(context.getString(com.sellarel.mcloud.rafy.R.string.invite_number), phoneContact.getDisplayName()));
			final String[] items = new String[phones.size()];
			phones.toArray(items);

			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String phone = items[which];
					// 启动新增联系人
					ActivityCreateFriend.start(context, phone, phoneContact.getDisplayName());
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(context.getResources().getString(com.sellarel.mchat.R.string.action_cancel), null);
			builder.show();
		} else {
			// 启动新增联系人
			ActivityCreateFriend.start(context, phones.get(0), phoneContact.getDisplayName());
		}
	}

	private void applyFriend(final String phone) {
		final String username = phone;
		CustomDialogProgress mBaseProgress = new CustomDialogProgress(context, context.getString(com.sellarel.mcloud.rafy.R.string.ongoing));
		TaskListener listener = new TaskListener() {
			@Override
			public void onPostExecute(int taskId, TaskResult result) {
				super.onPostExecute(taskId, result);
				// Only error code 0 builds a person, and the result is then cast to JsonResponse;
				// any other code does nothing beyond the base listener.
				if (result.getErrorCode() == 0) {
					ContactPerson person = new ContactPerson();
					JSONObject returnOBj = ((JsonResponse) result).getJsonObject();
					// Each field is copied only when it is present and non-null, so missing keys
					// leave the person's defaults. A JSONException stops the copying at that
					// field, yet the application screen still opens with whatever was filled.
					try {
						if (returnOBj.has("username") && !returnOBj.isNull("username")) {
							person.setUsername(returnOBj.getString("username"));
						}
						if (returnOBj.has("phone") && !returnOBj.isNull("phone")) {
							person.setPhone(returnOBj.getString("phone"));
						}
						if (returnOBj.has("weight") && !returnOBj.isNull("weight")) {
							person.setWeight(returnOBj.getString("weight"));
						}
						if (returnOBj.has("birthday") && !returnOBj.isNull("birthday")) {
							// The birthday must be in yyyy-MM-dd form; for example, 1990-05-20
							// parses to a Date that DateUtils.getAge turns into an age. If parsing
							// fails, getAge receives null.
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
							Date date = null;
							try {
								date = format.parse(returnOBj.getString("birthday"));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							person.setAge(DateUtils.getAge(date));
						}
						if (returnOBj.has("nickname") && !returnOBj.isNull("nickname")) {
							person.setNickname(returnOBj.getString("nickname"));
						}
						if (returnOBj.has("email") && !returnOBj.isNull("email")) {
							person.setEmail(returnOBj.getString("email"));
						}
						if (returnOBj.has("location") && !returnOBj.isNull("location")) {
							person.setLocation(returnOBj.getString("location"));
						}
						if (returnOBj.has("imagefile") && !returnOBj.isNull("imagefile")) {
							person.setHeadPortraits(returnOBj.getString("imagefile"));
						}
						if (returnOBj.has("gender") && !returnOBj.isNull("gender")) {
							String gender = returnOBj.getString("gender");
							// Only the exact string 男 sets gender to true; any other value,
							// including an empty string, sets it to false.
							if (gender.equals("男")) {
								person.setGender(true);
							} else {
								person.setGender(false);
							}
						}
						if (returnOBj.has("tall") && !returnOBj.isNull("tall")) {
							person.setHeight(returnOBj.getString("tall"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 启动添加好友数据
					ActivityApplyFriendDetail.start(context, person);
				}
			}
		};
		// The phone number is passed in the username position of the data query, together with the
		// progress dialog and the listener above.
		TaskLauncher.startDataQuery(context, username, null, mBaseProgress, listener);

	}

}
