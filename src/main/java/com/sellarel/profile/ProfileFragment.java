/*
 * Shows the questionnaire items for the ProfileModel in its arguments as a RecyclerView list, and
 * drives loading and saving through a ProfileController and the EventBus. onStart registers for
 * events, asks the controller to load, and fetches a description for section schemes. A posted
 * ProfileModel with the same scheme refills the adapter. A ProfileSaveEvent validates and saves
 * the adapter's items, then maps the result code to a snackbar or to finishing via a
 * ProfileFinishEvent. For the "_manage" scheme opened from a task, a successful save loads
 * assignments and switches the same screen to each section assignment's scheme, description and
 * title.
 */
package com.sellarel.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.event.ProfileUpdateEvent;
import com.sellarel.profile.adapter.ProfileAdapter;
import com.sellarel.profile.base.ProfileHeaderItem;
import com.sellarel.profile.base.ProfileItem;
import com.sellarel.profile.model.ProfileFinishEvent;
import com.sellarel.profile.model.ProfileModel;
import com.sellarel.profile.model.ProfileSaveEvent;
import com.sellarel.profile.task.AssignmentTask;
import com.sellarel.profile.task.DescriptionTask;
import com.sellarel.widget.ToolbarTitleAware;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class ProfileFragment extends Fragment implements ToolbarTitleAware {

	/**
	 * Used as both the argument key and the intent extra key under which ProfileActivity stores
	 * the model.
	 */
	public static String ARG_PROFILE = "ProfileFragment";

	public static String KEY_MANAGE = "_manage";

	public static String KEY_DYNAMIC = "_dynamic";

	ProfileModel profile;

	/**
	 * Schemes that count as sections: only these get a description loaded, and only assignments of
	 * these subtypes are switched to.
	 */
	private String[] SECTION_KEYS = { "_msyz", "_mbs", "_mbp", "_manage",
			"_mckd", "_mpd", "_mht", "_mibd", "_mpks", "_dynamic", "_pt",
			"_ppn", "_op_pd", "_op_syz", "_op_hd", "_op_af", "_op_pi",
			"_op_crt" };

	/**
	 * Holds the list from the last matching ProfileModel event; showDebugInfo reads it, while
	 * saving uses the adapter's items.
	 */
	private List<ProfileItem> items;

	private ProfileController controller;

	private ProfileAdapter adapter;

	private RecyclerView recyclerView;

	private TextView titleView;
	/**
	 * Set by overrideTitle from an assignment name; setTitle prefers it over the intent's
	 * "key_title" while non-empty.
	 */
	private String titleOverride;
	private boolean titleOverridden = false;

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// profile and the controller are set only when the argument is present, but onViewCreated
		// and onStart dereference profile, so the argument is required.
		if (getArguments() != null) {
			if (getArguments().containsKey(ARG_PROFILE)) {
				profile = (ProfileModel) getArguments().getSerializable(
						ARG_PROFILE);
				controller = new ProfileController(profile);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.profile_fragment_content, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView = (RecyclerView) view.findViewById(R.id.rv_profile_content);
		adapter = new ProfileAdapter(getActivity());
		// The adapter starts with whatever items the passed model already carries, until the load
		// in onStart posts fresh ones.
		adapter.setItems(profile.getItems());
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the fragment becomes visible, while unregistering happens only in
		// onDestroy. The guard keeps it from registering twice, and it stays registered while
		// stopped.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// 加载健康信息
		if (controller != null)
			controller.submit(getView());
		if (isSectionKey(profile.getScheme())) {
			// The task id comes from the host intent and defaults to 0 when the extra is missing.
			loadDescription(getActivity().getIntent().getIntExtra("key_taskId", 0));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void showDebugInfo() {
		// Builds one "key==>value" line per item, or "no data", into a short toast.
		StringBuilder builder = new StringBuilder();
		if (items == null || items.size() == 0) {
			builder.append("no data");
		} else {
			for (int i = 0; i < items.size(); i++) {
				ProfileItem item = items.get(i);
				builder.append("");
				builder.append(item.getKey());
				builder.append("==>");
				builder.append(item.getValue());
				builder.append("\n");
			}
		}
		Toast.makeText(getActivity(), builder.toString(), Toast.LENGTH_SHORT)
				.show();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ProfileFinishEvent event) {
		if (event != null) {
			// Only status 1 closes the screen, and it reports RESULT_OK to the caller.
			if (event.status == 1) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ProfileModel model) {
		if (model == null || model.items == null)
			return;
		// Events for another scheme are ignored, since the controller posts the model object for
		// whatever scheme it loaded.
		if (TextUtils.equals(model.getScheme(), profile.getScheme())) {
			items = model.items;
			// finish() does not return, so the header and adapter updates below still run on an
			// empty list.
			if (items == null || items.isEmpty()) {
				ToastUtil.show(getContext(),"本方案无疾病调查问卷");
				getActivity().finish();
			}
			// In next-step mode a header item is appended at the end; allFilled skips header
			// items, so it never blocks saving.
			if (model.isNextStep()) {
				items.add(new ProfileHeaderItem());
			}
			adapter.setItems(model.items);
			adapter.setScheme(model.getScheme());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final ProfileSaveEvent event) {
		if (FrameworkFlags.verboseMode) {
			showDebugInfo();
		}
		// An event with an empty scheme applies to every fragment; otherwise only the fragment
		// with the matching scheme saves.
		if (!TextUtils.isEmpty(event.scheme)
				&& !TextUtils.equals(event.scheme, profile.getScheme())) {
			return;
		}
		if (controller == null)
			return;
		// The adapter's items are saved, since they hold the values the user edited.
		controller.save(getActivity(), controller.getProfile(),
				adapter.getItems(),new OnCompleteListener() {

            @Override
            public void onComplete(int code, Object obj) {
                if (code == 0) {
                	String scheme = controller.getProfile().getScheme();
                	// A ProfileUpdateEvent goes out after a successful save only for the "_manage"
                	// and "_dynamic" schemes.
                	if(TextUtils.equals(scheme, KEY_MANAGE)||TextUtils.equals(scheme, KEY_DYNAMIC))
                		EventBus.getDefault().post(new ProfileUpdateEvent());
                    if (controller.getProfile().getScheme().equals(KEY_MANAGE)) {
						// In next-step mode the screen closes directly, without a
						// ProfileFinishEvent, so no RESULT_OK is set.
						if(event.nextStep){
							controller.getManageScheme(adapter.getItems());
							getActivity().finish();
						}else if(getActivity().getIntent().hasExtra("jump_from") && TextUtils.equals(getActivity().getIntent().getStringExtra("jump_from"), "task")){
							loadAssignments(controller.getProfile().getAccountId());
						}else{
							ProfileFinishEvent finishEvent = new ProfileFinishEvent();
							finishEvent.status = 1;
							EventBus.getDefault().post(finishEvent);
						}
                    } else {
                    	ProfileFinishEvent finishEvent = new ProfileFinishEvent();
						finishEvent.status = 1;
						EventBus.getDefault().post(finishEvent);
                    }
                	
                } else {
                    // Code 10001, a server error not handled by ErrorMessages, is reported as a
                    // network problem.
                    if(code == 10001){
                        if (getView() != null) {
                            Snackbar.make(getView(),"当前网络不可用,请检查网络设置", Snackbar.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    // 71003 carries checkRange's message in obj when available. 71002 is worded by
                    // scheme. Every other code, including 11617, shows the generic failure.
                    switch (code) {
                        case 71003:
                            if (getView() != null) {
                                if(obj instanceof CharSequence)
                                    Snackbar.make(getView(),(CharSequence) obj, Snackbar.LENGTH_SHORT).show();
                                else
                                    Snackbar.make(getView(),"填写的数字不在范围内", Snackbar.LENGTH_SHORT).show();
                            }
                            break;
                        case 71002:
                            if (getView() != null) {
                            	if(controller.getProfile().getScheme().equals(ProfileFragment.KEY_MANAGE))
                            		Snackbar.make(getView(), "您还未选择方案", Snackbar.LENGTH_SHORT).show();
                            	else
                            		Snackbar.make(getView(), "信息没有填写完整", Snackbar.LENGTH_SHORT).show();
                            }
                            break;

                        default:
                            if (getView() != null) {
                                Snackbar.make(getView(), "保存失败", Snackbar.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
            }
        });
	}

	/**
	 * Sets the adapter's description only when the reply JSON has a non-null, non-empty
	 * "description"; a JSONException is only printed.
	 */
	private void loadDescription(int tId) {
		if (profile == null)
			return;
		DescriptionTask task = new DescriptionTask(profile.getAccountId(), tId, null, null);
		task.setListener(new TaskListener() {
			@Override
			public void onPostExecute(int id, TaskResult result) {
				super.onPostExecute(id, result);
				JsonResponse jsonResponse = (JsonResponse) result;
				if (jsonResponse.getJson() == null)
					return;
				if (jsonResponse.getJson().has("description")) {
					if (!jsonResponse.getJson().isNull("description")) {
						try {
							if (!TextUtils.isEmpty(jsonResponse.getJson().getString(
									"description"))) {
								adapter.setDescription(jsonResponse.getJson().getString(
										"description"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		task.execute();
	}

	/**
	 * The accountId argument goes to submitAssignment, while the assignment request itself uses
	 * the profile's account id.
	 */
	private void loadAssignments(final String accountId) {
		if (profile == null)
			return;
		AssignmentTask task = new AssignmentTask(profile.getAccountId());
		task.setListener(new TaskListener() {
			@Override
			public void onPostExecute(int id, TaskResult result) {
				super.onPostExecute(id, result);
				JsonResponse jsonResponse = (JsonResponse) result;
				if (jsonResponse.getJson() == null)
					return;
				List<Assignment> list = Assignment.parse(jsonResponse.getJson());
				for (Assignment assignment : list) {
					// For each section assignment, items are requested and the profile's scheme is
					// switched. The controller holds this same profile object, so later saves and
					// event filtering use the new scheme. The loop does not stop at the first
					// match, so the last matching assignment decides the final scheme and title.
					if (isSectionKey(assignment.getSubType())) {
						controller.submitAssignment(getView(), accountId, assignment
								.getSubType(),assignment.getName());
						profile.setScheme(assignment.getSubType());
						loadDescription(assignment.getTaskId());
						overrideTitle(assignment.getName());
						// The title view is remembered from an earlier setTitle call. Until then,
						// the override waits for the next onStart refresh.
						if (titleView != null) {
							setTitle(titleView);
						}
						// Scrolls back to the top so the newly loaded section starts at its first
						// item.
						if (recyclerView != null)
							recyclerView.scrollToPosition(0);
					}
				}
			}
		});
		task.execute();
	}

	/**
	 * Compares against each entry with TextUtils.equals, so a null key never matches.
	 */
	public boolean isSectionKey(String key) {
		for (String s : SECTION_KEYS) {
			if (TextUtils.equals(key, s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only stores the text; nothing changes on screen until setTitle runs.
	 */
	public void overrideTitle(String title) {
		this.titleOverridden = true;
		this.titleOverride = title;
	}

	@Override
	public void setTitle(final TextView titleView) {
		this.titleView = titleView;
		if (titleOverridden && !TextUtils.isEmpty(titleOverride)) {
			titleView.setText(titleOverride);
		} else {
			titleView
					.setText(getActivity().getIntent().getStringExtra(
							"key_title") == null ? "" : getActivity()
							.getIntent().getStringExtra("key_title"));
		}
	}
}
