/*
 * Keeps two parallel newest-first lists, event time codes and event texts, and shows up to three
 * of them as item views in a horizontal container. Each item is a third of the screen wide,
 * ordered oldest to newest from left to right. loadEvents refills the lists from a record cache.
 * showEvents then pushes the lists to EcgScreenProtectActivity and either rebuilds the row or
 * builds one new item carrying a slide animation. That item goes to a Handler, which adds it on a
 * later message-loop pass and starts the shared slide-in or slide-out chosen by animState; when
 * the slide-out ends, its listener drops the leftmost child.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.measure.electrocardiogram.EcgScreenProtectActivity;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.rafy.R;

import java.util.LinkedList;

/**
 * 心电事件滚动条，表示哪几个时间点发生了事件。
 */
public class EventAnimList {
	protected int lastEventType = 0;
	/**
	 * Largest raw time code seen so far, where -1 means none yet. loadEvents never resets it, so
	 * it only grows across reloads.
	 */
	protected int lastTimeStamp = -1;

	private static final String TAG = "EventAnimList";

	/**
	 * Time codes with index 0 the newest; each index matches the same index in eventTexts.
	 */
	protected LinkedList<Integer> timeStamps = new LinkedList<Integer>();

	protected LinkedList<String> eventTexts = new LinkedList<String>();

	/**
	 * List size at the last render. The -1 start ensures the first showEvents call that has events
	 * builds the row.
	 */
	protected int lastSize = -1;
	protected String lastText = "";
	/**
	 * Set to 1, 2 or 3 on a rebuild and incremented for each appended item; values above 3 make
	 * the handler slide every item left.
	 */
	protected int animState = 0;

	protected LinearLayout eventContainer;

	protected LinearLayout animLayout;

	protected LinearLayout checkLayout;

	/**
	 * One slide-out and one slide-in instance are shared by every item view.
	 */
	protected TranslateAnimation slideOutAnim;

	protected TranslateAnimation slideInAnim;

	/**
	 * eventContainer may be null if the id is not found in parentView, which showEvents and
	 * clearAnimations check before use.
	 */
	public EventAnimList(View parentView) {
		animLayout = (LinearLayout) parentView.findViewById(R.id.anim_l);
		checkLayout = (LinearLayout) parentView.findViewById(R.id.anim_check);
		eventContainer = (LinearLayout) parentView.findViewById(R.id.ll_event_anim);
		initAnimations();
	}

	protected void clearAnimations() {
		if (eventContainer == null) {
			return;
		}
		for (int i = 0; i < eventContainer.getChildCount(); i++) {
			View eventView = eventContainer.getChildAt(i);
			eventView.clearAnimation();
		}
	}

	public void showEvents(final Activity mContext, View.OnClickListener onClickListener) {
		if (timeStamps.size() <= 0) {
			return;
		}

		if (eventContainer == null) {
			return;
		}

		animLayout.setVisibility(View.VISIBLE);
		eventContainer.setVisibility(View.VISIBLE);

		// The array holds the live lists themselves and is posted with code 2 before the
		// unchanged-size check, so it is sent on every call that has events.
		Object[] objectEvt = { timeStamps, eventTexts };
		TimeUtil.decodeTimeCode(timeStamps.get(0));

		EcgScreenProtectActivity.postMessage(2, objectEvt);

		final int size = timeStamps.size();
		View animView = null;

		// Same count as last time: only the rightmost item's text is brought up to date and no
		// animation runs.
		if (lastSize == size) {
			refreshLastText();
			return;
		}

		lastSize = size;
		lastText = eventTexts.getFirst();

		// The single item gets slideInAnim and is added by uiHandler, not here.
		if (size == 1) { // 一个事件
			clearAnimations();
			eventContainer.removeAllViews();
			animState = 1;
			animView = createEventItem(mContext, onClickListener, slideInAnim, eventTexts.get(0), timeStamps.get(0), size);

		} else if (size == 2) {
			// With no children yet, both items are built statically, older (index 1) first, so the
			// newest sits on the right. Otherwise only the newest is appended with a slide-in.
			if (eventContainer.getChildCount() < 1) { // first 2
				clearAnimations();
				eventContainer.removeAllViews();
				animState = 2;
				View view = createEventItem(mContext, onClickListener, null, eventTexts.get(1), timeStamps.get(1), size);
				eventContainer.addView(view);
				view = createEventItem(mContext, onClickListener, null, eventTexts.get(0), timeStamps.get(0), size);
				eventContainer.addView(view);
			} else {
				animState++;
				animView = createEventItem(mContext, onClickListener, slideInAnim, eventTexts.get(0), timeStamps.get(0), size);
			}
		} else if (size == 3) { // 3个事件
			if (eventContainer.getChildCount() < 2) {
				clearAnimations();
				eventContainer.removeAllViews();
				animState = 3;
				View view = createEventItem(mContext, onClickListener, null, eventTexts.get(2), timeStamps.get(2), size);
				eventContainer.addView(view);

				view = createEventItem(mContext, onClickListener, null, eventTexts.get(1), timeStamps.get(1), size);
				eventContainer.addView(view);

				view = createEventItem(mContext, onClickListener, null, eventTexts.get(0), timeStamps.get(0), size);
				eventContainer.addView(view);
			} else { // add to end!!!
				animState++;
				animView = createEventItem(mContext, onClickListener, slideInAnim, eventTexts.get(0), timeStamps.get(0), size);
			}

		} else { // >3个事件
			// With four or more events, only the three newest (indices 2, 1, 0) are ever shown.
			if (eventContainer.getChildCount() < 3) {
				clearAnimations();
				eventContainer.removeAllViews();
				animState = 3;
				View view = createEventItem(mContext, onClickListener, null, eventTexts.get(2), timeStamps.get(2), size);
				eventContainer.addView(view);

				view = createEventItem(mContext, onClickListener, null, eventTexts.get(1), timeStamps.get(1), size);
				eventContainer.addView(view);

				view = createEventItem(mContext, onClickListener, null, eventTexts.get(0), timeStamps.get(0), size);
				eventContainer.addView(view);
			} else { // add to end
				animState++;
				// Trimming to three before the handler adds the new item means four children slide
				// left, and the slide-out end listener removes one: 3 + 1 = 4, then back to 3.
				while (eventContainer.getChildCount() > 3) {
					eventContainer.removeViewAt(0);
				}
				animView = createEventItem(mContext, onClickListener, slideOutAnim, eventTexts.get(0), timeStamps.get(0), size);
			}
		}

		// Also sent when animView is null, as after a static rebuild; the handler then returns
		// without doing anything.
		Message msg = Message.obtain();
		msg.what = 0x123;
		msg.obj = animView;
		uiHandler.sendMessage(msg);

		// size is at least 1 here, so the row is shown and checkLayout hidden.
		if (size > 0) {
			animLayout.setVisibility(View.VISIBLE);
			checkLayout.setVisibility(View.GONE);
		} else {
			animLayout.setVisibility(View.GONE);
			checkLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 此处执行动画的播放逻辑。
	 */
	private Handler uiHandler = new Handler() {

		// Runs on the thread whose looper this Handler was created on. An item is added only if it
		// carries an animation. For states 1 to 3 the slide-in plays on that item alone. A larger
		// state, such as 4 after three events were shown, attaches slideOutAnim to every child
		// including the new one, so the whole row shifts left by one item width.
		@Override
		public void handleMessage(Message msg) {

			View animView = (View) msg.obj;
			if (animView == null) {
				return;
			}

			if (animView.getAnimation() == null) {
				return;
			}

			eventContainer.addView(animView);

			switch (animState) {
			case 1:
				slideInAnim.startNow();
				break;
			case 2:
				slideInAnim.startNow();
				break;
			case 3:
				slideInAnim.startNow();
				break;
			default:
				// move to left!!
				for (int i = 0; i < eventContainer.getChildCount(); i++) {
					eventContainer.getChildAt(i).clearAnimation();
					eventContainer.getChildAt(i).setAnimation(slideOutAnim);
				}
				slideOutAnim.startNow();
				break;
			}

		}

	};

	/**
	 * 载入这段时间内的事件记录。
	 */
	public void loadEvents(EcgRecordCache cache) {
		// Reloads both lists from cache.events in index order; addFirst makes the last cache entry
		// index 0. The low 16 bits of each time code are cleared, so 0x00050123 becomes
		// 0x00050000, while lastTimeStamp keeps the unmasked value.
		timeStamps.clear();
		eventTexts.clear();

		int evtSize = cache.events.size();
		Log.e(TAG, "event size =" + evtSize);
		for (int i = 0; i < evtSize; i++) {
			Event evt = cache.events.valueAt(i);
			if (evt != null) {
				Log.v(TAG, "measure event time=" + (evt.timeStamp & 0xFFFF0000));
				timeStamps.addFirst(evt.timeStamp & 0xFFFF0000);

				String feelText = EcgReporter.TypeAndTime.describeFeel(evt.feel);
				String evText = EcgReporter.TypeAndTime.describeType(evt.type);

				// Both texts present gives "feel,type" and only feel gives feel; otherwise the
				// type text is used, which may be empty.
				if (feelText.length() > 0 && evText.length() > 0) {
					evText = feelText + "," + evText;
				} else if (feelText.length() > 0 && evText.length() == 0) {
					evText = feelText;
				}

				eventTexts.addFirst(evText);

				if (evt.timeStamp > lastTimeStamp) {
					lastTimeStamp = evt.timeStamp;
				}
			}
		}
	}

	/**
	 * 刷新最后一个事件的文字描述。
	 */
	protected synchronized void refreshLastText() {
		// Skips when the container holds more items than there are events. Otherwise the rightmost
		// child, which shows the newest event, gets the first entry of eventTexts if its text
		// differs.
		if (eventContainer == null) {
			return;
		}
		int eventSize = eventContainer.getChildCount();

		if (eventSize > timeStamps.size()) {
			return;
		}

		if (eventSize > 0) {
			View animChild = eventContainer.getChildAt(eventSize - 1);
			TextView text = (TextView) animChild.findViewById(R.id.tv_event_name);
			if (!TextUtils.equals(text.getText().toString(), eventTexts.getFirst())) {
				text.setText(eventTexts.getFirst());
			}
		}
	}

	/**
	 * 创建一个事件动画View。
	 */
	protected View createEventItem(Activity mContext, View.OnClickListener onClickListener, Animation anim, String evtText, int evtTime, int evtSize) {

		// Builds one item from the shared layout; the divider is hidden when evtSize is 1 or less.
		View animItem = inflateItemView(mContext, anim, onClickListener);
		View viewDivider = animItem.findViewById(R.id.view_divider);
		TextView eventName = (TextView) animItem.findViewById(R.id.tv_event_name);
		TextView eventTime = (TextView) animItem.findViewById(R.id.tv_event_time);
		LinearLayout llAnim = (LinearLayout) animItem.findViewById(R.id.ll_anim);

		llAnim.setOnClickListener(onClickListener);
		if (evtSize <= 1) {
			viewDivider.setVisibility(View.GONE);
		} else {
			viewDivider.setVisibility(View.VISIBLE);
		}

		eventName.setText(evtText);
		eventTime.setText(formatEventTime(evtTime));

		eventName.setTag(evtText);
		eventName.setTag(evtTime);
		// The item root and its ll_anim row both carry the time code as their tag.
		animItem.setTag(evtTime);
		llAnim.setTag(evtTime);

		return animItem;
	}

	private View inflateItemView(Activity mContext, Animation anim, View.OnClickListener onClickListener) {
		// Inflated without a parent, so the width is set here to a third of the screen: 1080 px
		// gives 360 px. The animation passed in, possibly null, is attached but not started.
		View animItem = LayoutInflater.from(mContext).inflate(R.layout.ecg_measure_event_anim_layout, null, false);
		// 获取屏幕的宽高
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		animItem.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT));

		animItem.setAnimation(anim);
		animItem.setOnClickListener(onClickListener);
		return animItem;
	}

	private void initAnimations() {
		// slideOutAnim moves an item left by its own full width; slideInAnim enters from the
		// parent's right edge to its resting place. Both last 1000 ms.
		slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		slideOutAnim.setDuration(1000);
		slideInAnim.setDuration(1000);

		bindAnimationListener();
	}

	private void bindAnimationListener() {
		slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the row shift, the leftmost child is dropped and the new leftmost item's
				// divider is hidden.
				eventContainer.removeViewAt(0);
				View view = eventContainer.getChildAt(0);
				if (view != null) {
					view.findViewById(R.id.view_divider).setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 将事件时间码格式化为显示文字。
	 */
	private String formatEventTime(int evtTime) {
		Log.v(TAG, "zeg evt disply =" + TimeUtil.decodeTimeCode(evtTime) / 30000L);
		// The time code is decoded through TimeUtil, offset by the static recordStartTime of
		// EcgRecordCache, and formatted as a time of day.
		String startStr = TimeUtil.formatTimeOfDay(TimeUtil.decodeTimeCode(evtTime) + EcgRecordCache.recordStartTime);
		return startStr;
	}
}
