/*
 * Wraps one ProfileModel and runs SaveTask requests against its account and scheme. submit and
 * submitAssignment send a request without items, parse the reply into ProfileItems, store them on
 * the model and post that model on the EventBus for the screen to pick up. save checks the edited
 * items first, then uploads them and reports through an OnCompleteListener code. The codes are 0
 * for success, 11617 for empty items or an invalid model, 71002 for unfilled fields, 71003 with a
 * range message, and 10001 for a server error that ErrorMessages did not handle itself.
 */
package com.sellarel.profile;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;

import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.util.ErrorMessages;
import com.sellarel.profile.base.ProfileHeaderItem;
import com.sellarel.profile.base.ProfileItem;
import com.sellarel.profile.model.ProfileModel;
import com.sellarel.profile.task.SaveTask;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProfileController {

	private ProfileModel model;

	public ProfileController(final ProfileModel model) {
		this.model = model;
	}

	/**
	 * 加载档案数据
	 * @param view
	 */
	public void submit(final View view) {
		// A null model or one without an account id makes this return silently, with no request
		// and no event.
		if (!isValid(model)) {
			return;
		}
		// Passing null for the items asks for the stored data instead of writing any.
		SaveTask task = new SaveTask(model.getAccountId(), model.getScheme(), null, null,
				true, null);
		task.setProgressHandler(new CustomDialogProgress(view.getContext(),"loading"));
		task.setListener(new TaskListener() {
			@Override
			public void onPostExecute(int id, TaskResult result) {
				super.onPostExecute(id, result);
				JsonResponse response = (JsonResponse) result;
				// ErrorMessages gets the first chance to handle the code; a toast is shown only if
				// it declines. Any exception while reporting is swallowed.
				if (result.getErrorCode() != 0) {
					try {
						if(! ErrorMessages.handleResultError(view.getContext(), result.getErrorCode()))
							ErrorMessages.showErrorToast(view.getContext(), response.getErrorCode());
					}catch (Exception e){}
				} else {
					// The model object itself is posted, so subscribers must check its scheme to
					// tell whether the items are theirs.
					model.items = ProfileItem.parse(response);
					EventBus.getDefault().post(model);
				}
			}
		});
		task.execute();
	}

	private boolean isValid(final ProfileModel model) {
		return model != null && !TextUtils.isEmpty(model.getAccountId());
	}

	public void save(final Context context, final ProfileModel model,
			List<ProfileItem> items, final OnCompleteListener listener) {
		// Checks run in a fixed order, and only the first failure is reported: empty items or a
		// bad model give 11617, then an unfilled field gives 71002, then an out-of-range number
		// gives 71003.
		if (items.size() == 0 || !isValid(model)) {
			listener.onComplete(11617, null);
			return;
		}
		if (allFilled(items)) {
			String message = checkRange(items);
			if (!TextUtils.isEmpty(message)) {
				listener.onComplete(71003, message);
				return;
			}
		} else {
			listener.onComplete(71002, null);
			return;
		}
		SaveTask task = new SaveTask(model.getAccountId(), model.getScheme(), items, null,
				true, null);
		task.setProgressHandler(new CustomDialogProgress(context,"loading"));
		// The callback uses the application context for error handling rather than the context
		// passed in.
		final Context appContext = context.getApplicationContext();
		task.setListener(new TaskListener() {
			@Override
			public void onPostExecute(int id, TaskResult result) {
				super.onPostExecute(id, result);
				if (result.getErrorCode() != 0) {
                    // When ErrorMessages handles the code itself, the listener is never called, so
                    // callers must not wait on it for that case.
                    if(! ErrorMessages.handleResultError(appContext, result.getErrorCode()))
                    	listener.onComplete(10001, null);
				} else {
					listener.onComplete(0, null);
				}
			}
		});
		task.execute();
	}

	/**
	 * Returns a message for the first number or range item whose value lies outside the "min-max"
	 * bounds after the ':' in its constraint; otherwise it returns null. For example, constraint
	 * "x:10-20" with value "25" gives name + "为10~20之间的数字". Float.parseFloat throws
	 * NumberFormatException on a non-numeric bound or value.
	 */
	private String checkRange(List<ProfileItem> items) {
		 if (items != null) {
	            for (ProfileItem item : items) {
	                // 检测数据大小范围
	                if (item.getViewType() == ProfileItem.TYPE_NUMBER
	                        || item.getViewType() == ProfileItem.TYPE_RANGE

	                        ) {
	                    if (item.getConstraint().contains(":")){
	                    	String[] temp = item.getConstraint().split(":");
	                    	if(temp[1].contains("-")){
	                    		String[] tempMinmax = temp[1].split("-");
	                    		if(Float.parseFloat(tempMinmax[0])  > Float.parseFloat(item.getValue())
	                    				|| Float.parseFloat(item.getValue()) > Float.parseFloat(tempMinmax[1])){
	                    			return item.getName()+"为"+tempMinmax[0] +"~"+tempMinmax[1]+"之间的数字";
	                    		}
	                    	}
	                    }
	                }
	            }
	        }
		return null;
	}

	/**
	 * Text, choice and header items are exempt; any other item with an empty value makes the whole
	 * list incomplete.
	 */
	private boolean allFilled(List<ProfileItem> items) {
		ProfileItem item;
		for (int i = 0; i < items.size(); i++) {
			item = items.get(i);
			if (item instanceof com.sellarel.profile.base.ProfileTextItem
					|| item instanceof com.sellarel.profile.base.ProfileChoiceItem
					|| item instanceof ProfileHeaderItem) {
				continue;
			} else {
				if (TextUtils.isEmpty(item.getValue())) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns the first non-empty value of an item keyed "manage_scheme", skipping text, choice
	 * and header items; returns "" when there is none.
	 */
	public String getManageScheme(List<ProfileItem> mList) {
		ProfileItem item;
		for (int i = 0; i < mList.size(); i++) {
			item = mList.get(i);
			if (item instanceof com.sellarel.profile.base.ProfileTextItem
					|| item instanceof com.sellarel.profile.base.ProfileChoiceItem
					|| item instanceof ProfileHeaderItem) {
				continue;
			} else {
				if (TextUtils.equals(item.getKey(), "manage_scheme") && !TextUtils.isEmpty(item.getValue())) {
					return item.getValue();
				}
			}	
		}
		return "";
	}

	public ProfileModel getProfile() {
		return model;
	}

	/**
	 * The check uses this controller's model, but the request uses the given account id and
	 * subType.
	 */
	public void submitAssignment(final View view, String accountId,
								 String subType,final String desp) {
		if (!isValid(model)) {
			return;
		}
		SaveTask task = new SaveTask(accountId, subType, null, null,
				true, null);
		task.setProgressHandler(new CustomDialogProgress(view.getContext(),"loading"));
		task.setListener(new TaskListener() {
			@Override
			public void onPostExecute(int id, TaskResult result) {
				super.onPostExecute(id, result);
				JsonResponse response = (JsonResponse) result;
				// On failure the server message is shown in a snackbar on the given view, and any
				// exception from that is ignored.
				if (result.getErrorCode() != 0) {
					try {
						Snackbar.make(view, response.getMessage(), Snackbar.LENGTH_SHORT).show();
					}catch (Exception e){}
				} else {
					// Clearing empties the old list object for anyone still holding it, such as an
					// adapter, before the new list replaces it.
					if(model.items != null)
						model.items.clear();
					model.items = ProfileItem.parse(response);
					EventBus.getDefault().post(model);
				}
			}
		});
		task.execute();
	}

}
