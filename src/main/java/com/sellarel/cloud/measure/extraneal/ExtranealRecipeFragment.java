/*
 * Lets the user edit a peritoneal-dialysis prescription: a count of exchanges plus one row per
 * exchange, shown in a RecyclerView through RecipeAdapter. When the view is created, it first
 * shows the copy cached in AccountPreferences, then fetches the server copy, caches it and
 * redraws. Both paths go through showRecipe and showRecipeList, which replace recipeItems and pass
 * the new list to the adapter. When the count field loses focus, refreshRecipeList trims or pads
 * the rows; the action-bar right text validates and uploads them, then closes the activity with
 * RESULT_OK. The root view's height is tracked so that tapping that text while the keyboard is up
 * only hides the keyboard.
 */
package com.sellarel.cloud.measure.extraneal;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountPreferences;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.extraneal.adapter.RecipeAdapter;
import com.sellarel.cloud.measure.extraneal.bean.ExtranealRecipeItem;
import com.sellarel.cloud.measure.extraneal.controller.ExtranealSyncController;
import com.sellarel.cloud.measure.extraneal.model.ExtranealRecipe;
import com.sellarel.cloud.measure.extraneal.util.FluidNames;
import com.sellarel.cloud.measure.extraneal.widget.InterceptTouchRecyclerView;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.kidney.databinding.FragmentExtranealRecipeBinding;
import com.sellarel.profile.R;
import com.sellarel.widget.SimpleItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the action bar and content views, and as the adapter's
 * change listener, which recomputes the injected total shown below the list.
 */
public class ExtranealRecipeFragment extends BaseFragment implements View.OnClickListener,
		RecipeAdapter.OnRecipeChangedListener {

	/**
	 * Looked up in the host activity rather than this fragment's layout; it is made unclickable
	 * while an upload is pending and clickable again on completion or error.
	 */
	TextView actionBarRightText;
	// 在线腹透设置方案适配器
	RecipeAdapter mAdapter;
	/**
	 * showRecipeList replaces this reference rather than mutating the list, so submitRecipe and
	 * onRecipeChanged always read the list the adapter was last given.
	 */
	List<ExtranealRecipeItem> recipeItems = new ArrayList<ExtranealRecipeItem>();
	// 在线腹透设置方案服务类
	ExtranealSyncController extranealService;

	/**
	 * Assigned in onCreateView; every other method dereferences it, so they may only run once the
	 * view exists.
	 */
	FragmentExtranealRecipeBinding mDataBinding;

	public static ExtranealRecipeFragment newInstance() {
		return new ExtranealRecipeFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both objects are created per attach; the input manager is used by the focus, intercept
		// and click handlers to hide or show the keyboard.
		inputMethodManager = ((InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		extranealService = new ExtranealSyncController();
	}

	/**
	 * These ids are looked up in the activity's layout, so it must contain all three views or the
	 * setText calls fail on null.
	 */
	private void initActionBar() {
		TextView title = (TextView) getActivity().findViewById(R.id.actionbar_title);
		actionBarRightText = (TextView) getActivity().findViewById(com.sellarel.mcloud.rafy.R.id.actionbar_right_text);
		title.setText("");
		actionBarRightText.setText("");
		TextView actionbarLeftMessage = (TextView) getActivity().findViewById(com.sellarel.subscribe.R.id.actionbar_left_message);
		actionbarLeftMessage.setVisibility(View.VISIBLE);
		actionbarLeftMessage.setText("");
		actionbarLeftMessage.setOnClickListener(this);
		actionBarRightText.setOnClickListener(this);
	}

	private void bindListeners() {
		mDataBinding.llContent.setOnClickListener(this);
		// 相应触屏监听
		mDataBinding.vTouch.setOnClickListener(this);
		// 24小时开关的点击监听
		mDataBinding.switchAllDay.setOnClickListener(this);
		// A shrink in root height is taken as the keyboard opening and records visibleHeight for
		// onClick. A growth requests focus on the root; when that succeeds, the count field loses
		// focus and refreshRecipeList runs.
		mDataBinding.getRoot().getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					// Starts at 0, so the first layout pass always counts as a growth.
					int lastHeight = 0;

					@Override
					public void onGlobalLayout() {
						if (mDataBinding.getRoot().getHeight() > lastHeight) {
							// 键盘隐藏
							mDataBinding.getRoot().requestFocus();
						} else if (mDataBinding.getRoot().getHeight() < lastHeight) {
							// 键盘显示
							visibleHeight = mDataBinding.getRoot().getHeight();

						}
						lastHeight = mDataBinding.getRoot().getHeight();

					}
				});
		// 腹透次数与ListView焦点互斥
		mDataBinding.etRecipeCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// 利用腹透次数的变化调整列表设置
					refreshRecipeList();
				}
			}
		});

		// While the count field has focus, touches on the list are swallowed. Clearing that focus
		// instead runs refreshRecipeList, so the rows are resized before the user can edit them.
		mDataBinding.rvRecipe.setInterceptCallback(new InterceptTouchRecyclerView.InterceptCallback() {

			@Override
			public boolean shouldIntercept() {
				return mDataBinding.etRecipeCount.hasFocus();
			}

			@Override
			public void onIntercepted() {
				mDataBinding.etRecipeCount.clearFocus();
				// 先让EditText失去焦点，隐藏键盘
				inputMethodManager.hideSoftInputFromWindow(mDataBinding.etRecipeCount.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDataBinding = DataBindingUtil.inflate(inflater, com.sellarel.mcloud.rafy.R.layout.fragment_extraneal_recipe, container, false);
		return mDataBinding.getRoot();
	}

	// 管理该软键盘
	InputMethodManager inputMethodManager;

	private void loadLocalRecipe() {
		// Null when nothing is cached; the list then stays empty until the server reply arrives.
		ExtranealRecipe local = AccountPreferences.getInstance().getExtranealPrescription();
		if (local != null) {
			showRecipe(local);
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// initRecipeList must run before loadLocalRecipe, because showRecipeList calls
		// mAdapter.setItems and mAdapter is created there.
		initActionBar();
		bindListeners();
		initRecipeList();
		loadLocalRecipe();
		loadRecipeFromServer();
	}

	/**
	 * 初始化界面数据
	 */
	private void initRecipeList() {
		// 腹透设置方案的Adapter
		mDataBinding.rvRecipe.setLayoutManager(new LinearLayoutManager(getContext()));

		mDataBinding.rvRecipe.addItemDecoration(new SimpleItemDecoration(getContext()));
		mDataBinding.rvRecipe.setItemAnimator(new DefaultItemAnimator());

		mDataBinding.rvRecipe.setHasFixedSize(true);
		mAdapter = new RecipeAdapter(recipeItems,
				this);
		mDataBinding.rvRecipe.setAdapter(mAdapter);
	}

	/**
	 * 
	 * 同步服务器上的在线腹透方案
	 */
	private void loadRecipeFromServer() {
		// 同步服务器上的在线腹透方案
		addSubscription(extranealService.fetchRecords(AccountProxy.getInstance().getCurrentAccount().getAccessToken())
				.subscribe(new CloudSubscriber<ExtranealRecipe>(getContext()) {
					@Override
					public void onNext(ExtranealRecipe recipe) {
						onSuccess(recipe);
					}

					// 获取设置好的腹透方案，然后更新界面。
					public void onSuccess(ExtranealRecipe recipe) {
						FrameworkLog.logInfo(ExtranealRecipeFragment.class.getSimpleName(), recipe.toString());
						if (FrameworkFlags.verboseMode) {
							ToastUtil.show(ExtranealRecipeFragment.this.getContext(), "获取在线腹透方案成功！");
						}
						// 更新本地在线腹透方案
						AccountPreferences.getInstance().setExtranealPrescription(recipe);
						if (FrameworkFlags.verboseMode) {
							ToastUtil.show(ExtranealRecipeFragment.this.getContext(), "存储本地腹透方案成功！");
						}
						// The cache is overwritten before the server copy is drawn, so the next
						// time the screen opens it starts from this version.
						showRecipe(recipe);

					}
				}));
	}

	/**
	 * recipeCount is set from the row count so that refreshRecipeList can fall back to it when the
	 * user types an out-of-range count.
	 */
	private void showRecipe(ExtranealRecipe recipe) {
		// 是否是全天打开
		boolean is24h = TextUtils.equals("", recipe.getMode());
		// 更新腹透次数
		recipeCount = recipe.getItems().size();
		// 更新列表
		showRecipeList(is24h, recipe.getItems());

	}

	// 向服务器端提交在线腹透方案设置请求
	private void submitRecipe() {
		if (recipeItems == null || recipeItems.isEmpty()) {
			ToastUtil.show(getContext(), "腹透方案尚未设置");
		} else {
			// Checks stop at the first bad row, so at most one toast appears and nothing is
			// uploaded; for example, an inject of 100000 or a store time of 0.4 is rejected, while
			// 24.0 passes.
			for (ExtranealRecipeItem item : recipeItems) {
				// 确保每一项的注入量在1-99999之间
				if (item.getInject() <= 0 || item.getInject() > 99999) {
					ToastUtil.show(getContext(), "");
					return;
				}
				// 确保每一项的时效在0.5-24h之间
				double d = item.getStoreTime();
				if (d < 0.5 || d > 24) {
					ToastUtil.show(getContext(), "");
					return;
				}
			}
			// Blocks a second tap from sending another upload until onCompleted or onError
			// restores it.
			actionBarRightText.setClickable(false);
			extranealService.uploadRecords(AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
					mDataBinding.switchAllDay.isChecked() ? "" : "",
					recipeItems).subscribe(new CloudSubscriber<ExtranealRecipe>(getContext()) {
						@Override
						public void onNext(ExtranealRecipe recipe) {
							onSuccess(recipe);
						}

						@Override
						public void onCompleted() {
							super.onCompleted();
							actionBarRightText.setClickable(true);
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							actionBarRightText.setClickable(true);
						}

						public void onSuccess(ExtranealRecipe recipe) {

							if (FrameworkFlags.verboseMode) {
								ToastUtil.show(ExtranealRecipeFragment.this.getContext(), "发送在线腹透方案成功！");
							}
							// 更新本地在线腹透方案
							AccountPreferences.getInstance().setExtranealPrescription(recipe);
							if (FrameworkFlags.verboseMode) {
								ToastUtil.show(ExtranealRecipeFragment.this.getContext(), "存储本地腹透方案成功！");
							}
							// 跳转回主页面
							ExtranealRecipeFragment.this.getActivity().setResult(Activity.RESULT_OK);
							ExtranealRecipeFragment.this.getActivity().finish();

						}
					});

		}
	}

	// 腹透次数
	int recipeCount = 0;

	/**
	 * 给与在线腹透方案列表数据源，更新腹透设置方案。
	 * 
	 * @param is24H
	 *            是否是全天打开
	 * @param recipes
	 *            在线腹透方案的新列表数据，如果size==0,则认为为空或者是用户删除了全部的在线腹透方案
	 */
	private void showRecipeList(boolean is24H, List<ExtranealRecipeItem> recipes) {
		// 修改腹透次数
		if (recipes.size() == 0) {
			// An empty list leaves the count field blank instead of showing 0.
			mDataBinding.etRecipeCount.setText("");
		} else {
			mDataBinding.etRecipeCount.setText(String.valueOf(recipes.size()));
		}
		// 显示24小时是否是打开状态
		mDataBinding.switchAllDay.setChecked(is24H);
		// 更新列表数据
		recipeItems = recipes;
		// The adapter and recipeItems hold the same list reference.
		mAdapter.setItems(recipeItems);

	}

	/**
	 * 当腹透次数输入框失去焦点的时候会调用此方法， 调整下面列表，加减列表
	 */
	private void refreshRecipeList() {
		inputMethodManager.hideSoftInputFromWindow(mDataBinding.etRecipeCount.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		List<ExtranealRecipeItem> itemList = new ArrayList<ExtranealRecipeItem>();
		String input = mDataBinding.etRecipeCount.getText().toString().trim();
		// Blank input counts as 0, which is accepted and empties the list.
		int count = Integer.valueOf(TextUtils.isEmpty(input) ? "0" : input);
		// Outside 0..10 the previous recipeCount is reused. For example, typing 12 when there were
		// 3 rows shows the toast and keeps 3 rows.
		if (count > 10 || count < 0) {
			ToastUtil.show(getContext(), "腹透次数的范围为1-10次");
			count = recipeCount;
		} else
			recipeCount = count;

		// Shrinking keeps the leading rows in order; with 5 rows and a count of 3, rows 0 to 2
		// remain.
		if (count < recipeItems.size()) {
			// 改小
			for (int i = 0; i < count; i++) {
				itemList.add(recipeItems.get(i));
			}
		} else if (count > recipeItems.size()) {
			// 改大
			itemList.addAll(recipeItems);
			// Growing appends rows whose first argument continues from the current size. With 2
			// rows and a count of 4, the new rows get 3 and 4, and each gets 2200 and 2.0.
			int needMessageCount = count - recipeItems.size();
			for (int i = 0; i < needMessageCount; i++) {
				itemList.add(new ExtranealRecipeItem(
						recipeItems.size() + i + 1,
						FluidNames.indexOfFluid("") + 1,
						2200,
						2.0));
			}
		} else {
			itemList.addAll(recipeItems);
		}
		// Keeps the current switch state; showRecipeList also rewrites the field, so input such as
		// "03" is shown as "3".
		showRecipeList(mDataBinding.switchAllDay.isChecked(), itemList);

	}

	/**
	 * 腹透注入量之和发生变化时候调用。
	 */
	@Override
	public void onRecipeChanged() {
		// Sums the inject of every current row, valid or not; rows of 2000 and 1500 show 3500.
		int totalCalculate = 0;
		for (int i = 0; i < recipeItems.size(); i++) {
			ExtranealRecipeItem recipeItem = recipeItems.get(i);
			totalCalculate += recipeItem.getInject();
		}
		mDataBinding.tvTotalInject.setText(String.valueOf(totalCalculate));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.ll_content:
				// 隐藏键盘
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
				break;

			// Both back-button ids simply close the activity without saving.
			case com.sellarel.subscribe.R.id.actionbar_left_message:
			case com.sellarel.widget.R.id.actionbar_left:
				getActivity().finish();
				break;
			case com.sellarel.mcloud.rafy.R.id.actionbar_right_text:
				// A matching height means the root is still at the shrunken size recorded in
				// visibleHeight, so this tap only hides the keyboard and a later tap submits.
				// Before any shrink has been seen, visibleHeight is 0 and a tap submits straight
				// away.
				if (mDataBinding.getRoot().getHeight() == visibleHeight) {
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.RESULT_UNCHANGED_SHOWN);
				} else {
					submitRecipe();
				}
				break;
			case com.sellarel.mcloud.rafy.R.id.v_touch:
				// 显示键盘
				if (!mDataBinding.etRecipeCount.hasFocus()) {
					mDataBinding.etRecipeCount.requestFocus();
					mDataBinding.etRecipeCount.setSelection(mDataBinding.etRecipeCount.length());
					inputMethodManager.toggleSoftInput(
							0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
		}
	}

	/**
	 * Root height recorded at the last shrink; 0 until one occurs.
	 */
	int visibleHeight = 0;
}
