/*
 * Shows blood-sugar history as a table of month blocks. A BloodSugarModel supplies the data and a
 * BloodSugarTableAdapter renders it, holding the month tags and per-month data. onCreateView
 * creates the model and the earliest month that may be shown. onStart binds a fresh adapter with
 * the current and previous month, then wires the date switcher, pull-to-refresh and scroll
 * listener: the first two load months into the adapter, and scrolling moves the switcher to the
 * visible month. Touches on the list and head row are replayed onto the head's horizontal scroll
 * view. PropertyCenter events reload shown months, the share button stores a monthly ReportEntity
 * in TemporaryData, and onDestroy unregisters and clears the adapter state.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.datacenter.statistics.StatisticsRecorder;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.bloodsugar.adapter.BloodSugarTableAdapter;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarModel;
import com.sellarel.cloud.measure.bloodsugar.share.external.BloodGlucoseTableShare;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.CustomHorizalScrollView;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.pulltorefresh.PullToRefreshListView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 历史数据-显示血糖数据<br/>
 */
public class BloodSugarTableHistoryFragment extends BaseFragment
		implements
			View.OnClickListener,
			ShareAction,
			PropertyChangeListener
{
	public boolean					isDataLoaded	= false;

	/**
	 * Created in onCreateView and set to null in onDestroy; isViewInvalid checks it so late
	 * property events are ignored.
	 */
	private BloodSugarModel			model;

	/**
	 * Replaced on every bindAdapter call; its month tags and data map are read and changed
	 * directly by the scroll and property handlers.
	 */
	private BloodSugarTableAdapter	adapter;

	/**
	 * Read once in onAttach; a missing setting counts as off.
	 */
	private boolean					unitSwitchOn;

	private MeasureDataActivity		activity;

	private PullToRefreshListView	listView;

	private RelativeLayout			headLayout;

	/**
	 * Earliest month the user may view, from the model's start time; only its year and month are
	 * compared.
	 */
	private Calendar				calendar;

	/**
	 * Day of month derived in onScroll; execute combines it with the switcher's month to date the
	 * share.
	 */
	private int						selectedDay		= 1;

	private DateSwitchView			dateSwitchView;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must be a MeasureDataActivity, otherwise this cast throws ClassCastException.
		this.activity = (MeasureDataActivity) activity;
		// Registered here and removed in onDestroy, so events arrive for the fragment's whole
		// attached life.
		PropertyCenter.getInstance().addPropertyChangeListener(this);

		// The null check comes first because unboxing a null setting would throw.
		unitSwitchOn = MeasureFactory.getSettingValue(SettingItem.BS_UNIT_SWITCH) != null
				&& (Boolean) MeasureFactory.getSettingValue(SettingItem.BS_UNIT_SWITCH);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onVisible()
	{
		// When the arguments carry "bs_table" the action bar is left as it is.
		if (getArguments() != null)
		{
			if (getArguments().containsKey("bs_table"))
			{
				return;
			}
		}
		ActionBar actionBar = activity.getSupportActionBar();
		ActionBar.LayoutParams mLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);

		View customView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
		ImageButton left = (ImageButton) customView.findViewById(R.id.actionbar_left);
		left.setImageResource(R.drawable.public_ic_back);
		left.setOnClickListener(this);

		ImageButton titleBarRightImageButton = (ImageButton) customView.findViewById(R.id.actionbar_right);
		titleBarRightImageButton.setImageResource(R.drawable.detailsoftheresultsview_ic_share);
		titleBarRightImageButton.setOnClickListener(this);

		TextView titleBarTitle = (TextView) customView.findViewById(R.id.actionbar_title);
		titleBarTitle.setText(getString(R.string.bloodsugar_trend_monthly_report));

		actionBar.setCustomView(customView, mLayoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// The custom view's parent is cast to Toolbar and its insets are zeroed, so the custom
		// view spans the whole bar.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null)
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_bloodsugar_table_history, container, false);
		headLayout = (RelativeLayout) view.findViewById(R.id.head);
		dateSwitchView = (DateSwitchView) view.findViewById(R.id.date_widget);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView1);
		// The model must exist before loadStartCalendar, which reads its start time.
		model = new BloodSugarModel();
		calendar = loadStartCalendar();
		return view;
	}

	/**
	 * 设置显示、绑定数据、刷新数据
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		bindAdapter();
		// 当从详细中的统计页面返回后，自动更新到上次一所选的日期。
		if (getArguments() != null)
		{
			// This must come after bindAdapter, which creates the adapter. It restores the date
			// saved in onSaveInstanceState.
			if (getArguments().containsKey("key_last_select_date"))
				onDateSelected(getArguments().getLong("key_last_select_date", dateSwitchView.getTime()));
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// 当使用嵌套页面保存时，此时需要反向保存数据到Arguments中，以回溯操作。
		if (getArguments() != null)
		{
			// Written into the arguments rather than outState, so onStart can read it again and
			// restore the month when the fragment restarts.
			getArguments().putLong("key_last_select_date", dateSwitchView.getTime());
		}
	}

	/**
	 * 加载用户第一次时间段。
	 * 
	 * @return
	 */
	private Calendar loadStartCalendar()
	{
		Calendar result = Calendar.getInstance();
		// The start time is in seconds, so it is multiplied by 1000, e.g. 1700000000 becomes
		// 1700000000000 ms; with no start time the current month is the earliest.
		Long startTime = model.getStartTime();
		if (startTime != null)
			result.setTimeInMillis(startTime * 1000);

		return result;
	}

	View.OnTouchListener	touchListener	= new View.OnTouchListener()
											{

												@Override
												public boolean onTouch(View v, final MotionEvent event)
												{
													final CustomHorizalScrollView scrollView = (CustomHorizalScrollView) headLayout
															.findViewById(R.id.horizontalScrollView1);
													// The event is copied because the posted Runnable
													// runs after dispatch returns; the copy is recycled
													// once replayed on the scroll view.
													final MotionEvent copy = MotionEvent.obtain(event);
													scrollView.post(new Runnable()
													{
														@Override
														public void run()
														{
															scrollView.onTouchEvent(copy);
															copy.recycle();
														}
													});
													// Returning false leaves the touch unconsumed, so
													// the list or head still scrolls as usual.
													return false;
												}
											};

	/**
	 * 判断目标月份，是否在指定的开始月份之前。
	 * 
	 * @param target
	 * @return
	 */
	private boolean isBeforeStartDate(Calendar target)
	{
		// Only year and month are compared, so any day of the start month passes. When the target
		// is earlier, the switcher is also reset to the start month. Example: start March 2023,
		// target February 2023, same year and 1 < 2, so it returns true.
		int minYear = calendar.get(Calendar.YEAR);
		int minMonth = calendar.get(Calendar.MONTH);

		int targetYear = target.get(Calendar.YEAR);
		int targetMonth = target.get(Calendar.MONTH);

		if (minYear > targetYear)
		{
			dateSwitchView.setDate(calendar.getTimeInMillis());
			return true;
		}
		else if (minYear == targetYear && targetMonth < minMonth)
		{
			dateSwitchView.setDate(calendar.getTimeInMillis());
			return true;

		}
		return false;
	}

	/**
	 * 所需要的数据已经选择好，可以自由的绑定显示。
	 */
	private void bindAdapter()
	{
		headLayout.setFocusable(true);
		headLayout.setClickable(true);
		headLayout.setOnTouchListener(touchListener);
		// The old adapter is removed as observer so a repeated onStart does not leave the model
		// notifying a stale adapter.
		if (adapter != null)
			model.deleteObserver(adapter);
		adapter = new BloodSugarTableAdapter(activity, headLayout);
		adapter.setUnitSwitchOn(unitSwitchOn);
		// Loads the current month, then loadPreviousMonth adds the month before it from a fresh
		// calendar.
		adapter.setMonthData(model.getMonthData(System.currentTimeMillis()), System.currentTimeMillis());
		loadPreviousMonth(Calendar.getInstance());
		listView.setAdapter(adapter);
		// 监听adapter，准备通知它去更新数据。
		model.addObserver(adapter);
		// 以下是联动操作。
		listView.getRefreshableView().setOnTouchListener(touchListener);
		// The switcher cannot move past the present moment.
		dateSwitchView.setMaxTime(System.currentTimeMillis());
		dateSwitchView.setOnDateChangeListener(new DateSwitchView.OnDateChangeListener()
		{
			@Override
			public void onLimitReached(Enum<?> target)
			{

			}

			@Override
			public void onDateChanged(long time)
			{
				onDateSelected(time);
			}
		});
		dateSwitchView.setOnClickListener(this);

		this.initListeners();
	}

	private void onDateSelected(long target)
	{
		// Today's year and month are read before the calendar is moved to the target.
		Calendar current = Calendar.getInstance();
		int currentYear = current.get(Calendar.YEAR);
		int currentMonth = current.get(Calendar.MONTH);

		current.setTimeInMillis(target);

		if (isBeforeStartDate(current))
		{
			ErrorDialogManager.showErrorToast(activity, 13, 11401);
			return;
		}

		int xYear = current.get(Calendar.YEAR);
		int xMonth = current.get(Calendar.MONTH);
		adapter.setMonthData(model.getMonthData(target), target);
		// For the current month the previous month is loaded too, and the list jumps to its last
		// row; any other month scrolls to the top. loadPreviousMonth shifts current, which is not
		// read again afterwards.
		if (currentYear == xYear && currentMonth == xMonth)
		{
			loadPreviousMonth(current);
			scrollListTo(listView.getRefreshableView(), adapter.getCount());
		}
		else
		{
			scrollListTo(listView.getRefreshableView(), 0);
		}
	}

	/**
	 * 加载上个月数据。
	 */
	private void loadPreviousMonth(Calendar instance)
	{
		// Changes the passed calendar in place. In January, month 0 minus 1 gives -1, which the
		// lenient Calendar turns into December of the year before.
		instance.set(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH) - 1, instance.get(Calendar.DAY_OF_MONTH));
		adapter.setMonthData(model.getMonthData(instance.getTimeInMillis()), instance.getTimeInMillis());

	}

	/**
	 * 滑动到制定位置。
	 * 
	 * @param listView
	 * @param position
	 */
	private void scrollListTo(final ListView listView, final int position)
	{
		// Posted so the selection is applied after the list has handled the adapter changes.
		listView.post(new Runnable()
		{

			@Override
			public void run()
			{
				listView.requestFocusFromTouch();
				listView.setSelection(position);
			}
		});
	}

	/**
	 * 需要在所有的控件被实例化和数据绑定完成后，才会根据宿主Activity的生命周期调用该方法。
	 */
	public void initListeners()
	{
		// Only pulling from the top is enabled, and that loads an older month.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{

			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Steps back from the earliest loaded month to day 1 of the month before it.
				long time = adapter.getEarliestTime();
				Calendar instance = Calendar.getInstance();
				instance.setTimeInMillis(time);
				int year = instance.get(Calendar.YEAR);
				int month = instance.get(Calendar.MONTH) - 1;
				instance.set(year, month, 1);

				if (isBeforeStartDate(instance))
				{
					// The refresh is still completed so the pull indicator closes when the start
					// month has been reached.
					BloodSugarTableHistoryFragment.this.listView.onRefreshComplete();
					return;
				}

				long millis = instance.getTimeInMillis();
				dateSwitchView.setDate(millis);
				adapter.setMonthData(model.getMonthData(millis), millis);
				BloodSugarTableHistoryFragment.this.listView.onRefreshComplete();

				// identifying the number of days.
				int daysOfCurrentMonth = DateUtils.getDaysOfMonth(millis);
				// Scrolls to the position equal to that month's day count, e.g. 30 for a 30-day
				// month.
				scrollListTo(BloodSugarTableHistoryFragment.this.listView.getRefreshableView(), daysOfCurrentMonth);
			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// This listener's own calendar shadows the fragment's start-month field.
			Calendar calendar = Calendar.getInstance();

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Walks the tags, whose last two digits are the month's day count. Each block
				// takes day + 1 rows, and its size is subtracted until the remaining position
				// falls inside a block. Example: tags 20230430, 20230531, firstVisibleItem 25,
				// visibleItemCount 10 gives scroll 35. That exceeds April's 31 rows, leaving 4,
				// which fits May's 32, so selectedDay is 3 and the switcher shows May 2023.
				int scroll = firstVisibleItem + visibleItemCount;
				for (String tag : adapter.getMonthTags())
				{
					int day = Integer.valueOf(tag.substring(6, 8));
					int year = Integer.valueOf(tag.substring(0, 4));
					int month = Integer.valueOf(tag.substring(4, 6));
					int countDays = day + 1;
					if (scroll <= countDays)
					{
						if (scroll > 1)
							selectedDay = scroll - 1;
						else
							selectedDay = 1;

						calendar.set(year, month - 1, 1);
						dateSwitchView.setDate(calendar.getTimeInMillis());
						break;
					}
					else
					{
						scroll -= countDays;// 减去上一个月份多出来的天数。
					}
				}
			}
		});
		dateSwitchView.getDateText().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.actionbar_left:
				activity.handleBack();
				break;

			case R.id.actionbar_right:
				execute();
				break;

		}

	}

	@Override
	public void execute()
	{
		// Without a network an error dialog is shown and nothing is stored.
		if (!NetworkUtils.isNetworkAvailable(getActivity()))
		{
			ErrorDialogManager.showErrorDialog(getActivity(), 13, 18100, true);
			return;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateSwitchView.getTime());
		// Takes the month from the switcher and the day from selectedDay.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), selectedDay);
		ReportEntity reportEntity = new ReportEntity();
		TemporaryData.save("share_type", 6);
		StatisticsRecorder.record(30);
		// 考虑异常报警状态。
		int totalCounts = 0;
		int abnormalCounts = 0;
		// Calendar months start at 0, hence the + 1. Each stat row's count adds to the total, and
		// rows whose abnormal value is not 4 also add to abnormalCounts.
		for (HashMap<String, String> item : model.getCache().readStatListByMonth(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1))
		{
			int abnormal = Integer.valueOf(item.get("abnormal"));
			int count = Integer.valueOf(item.get("count"));

			if (abnormal != 4)
			{
				abnormalCounts += count;
			}
			totalCounts += count;
		}
		reportEntity.totalCounts = totalCounts;
		reportEntity.abnormalCounts = abnormalCounts;
		String shareYYYYMMDD = DateUtils.formatYYYYMMDD(calendar.getTimeInMillis());
		// Keeps YYYYMM and forces day 01, e.g. 20230517 becomes 20230501.
		shareYYYYMMDD = shareYYYYMMDD.substring(0, 6) + "01";
		reportEntity.startShareYYYYMMDD = shareYYYYMMDD;
		// Share date is stored in seconds, matching the model's time unit.
		reportEntity.shareDate = calendar.getTimeInMillis() / 1000;
		TemporaryData.save(ReportEntity.class.getName(), reportEntity);
		TemporaryData.save("measure_type", DeviceType2.BS.getKey());

		// A month with no readings shows an error instead of sharing.
		if (reportEntity.totalCounts == 0)
		{
			ErrorDialogManager.showErrorDialog(this.getActivity(), 15, 19104, true);
		}
		else
		{
			new BloodGlucoseTableShare(getActivity()).execute();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if ("property_refresh_my_modules".equals(evt.getPropertyName()))
		{
			Object newValue = evt.getNewValue();
			if (isViewInvalid())
				return;

			if (newValue instanceof BloodSugar)
			{
				BloodSugar value = (BloodSugar) newValue;
				long ms = value.getMeasureTime() * 1000;
				// YYYYMM + 当月天数
				String tag = value.getMeasureUID().substring(0, 6) + DateUtils.getDaysOfMonth(value.getMeasureTime() * 1000);
				LinkedList<String> tags = adapter.getMonthTags();
				if (tags == null)
					return;

				if (tags.contains(tag))
				{
					// 若有新增数据，则更新显示。
					long newTime = ms;
					adapter.setMonthData(model.getMonthData(newTime), newTime);
				}

			}
		}

		// 从本地更新数据触发，只会反映刷新后的数据。
		// 该消息的触发必须能够保证所有天数的数据一同更新，否则将产生异常。
		if ("property_refresh_history_data".equals(evt.getPropertyName()))
		{
			// The new value must be a String; other device types are ignored.
			String type = (String) evt.getNewValue();
			if (!DeviceType2.BS.getKey().equals(type))
				return;

			if (isViewInvalid()) return;

			LinkedList<String> tags = adapter.getMonthTags();
			Map<String, List<Map<String, String>>> dataMap = adapter.getMonthDataMap();
			Calendar instance = Calendar.getInstance();
			// Reloads every shown month from its first day straight into the adapter's map, then
			// sends one change notification.
			for (String xTag : tags)
			{
				instance.set(Integer.valueOf(xTag.substring(0, 4)), Integer.valueOf(xTag.substring(4, 6)) - 1, 1);
				dataMap.put(xTag, model.getMonthData(instance.getTimeInMillis()));
			}
			adapter.notifyDataSetChanged();
		}

	}

	private boolean isViewInvalid()
	{
		return model == null || isDetached() || adapter == null;
	}

	@Override
	public void onDestroy()
	{
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		// Detaches the adapter and clears its tags and map before both references are nulled,
		// which makes isViewInvalid reject later events.
		model.deleteObserver(adapter);
		adapter.getMonthTags().clear();
		adapter.getMonthDataMap().clear();
		adapter = null;
		model = null;
		super.onDestroy();
	}
}
