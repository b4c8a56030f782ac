/*
 * Plays a five-frame drying guide in an ImageView and, unless told to stop, announces the next
 * guide state when it finishes. startAnimation clears any queued frames and sends message 1. Each
 * message shows one frame and schedules the next one 600 ms later. After the fifth frame it waits
 * 3000 ms and posts a UrinaStateEvent with state 3. The fragment is registered on EventBus only
 * while its view exists, and any broadcast state other than 2 cancels the pending sequence.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellarel.cloud.measure.urinalysis.cache.UrinaStateEvent;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.rafy.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UrinaDryFragment extends BaseFragment implements
		UrinalysisGuideAnimation {

	private ImageView imageView;

	/**
	 * When true, the sequence halts on the fifth frame and never posts the state-3 event.
	 */
	private boolean stopRequested = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.uls_guide_3, container, false);
		imageView = (ImageView) view.findViewById(R.id.iv_anim);
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void startAnimation(boolean cancelAll) {

		// imageView is assigned only in onCreateView, so a call before the view exists does
		// nothing.
		if (imageView == null) {
			return;
		}

		this.stopRequested = cancelAll;

		// Dropping queued frames first keeps a restart from running two interleaved sequences on
		// the same handler.
		animationHandler.removeCallbacksAndMessages(null);

		animationHandler.sendEmptyMessage(1);
	}

	@Override
	public void onDestroyView() {
		// Pending messages would otherwise keep touching imageView after the view is gone.
		animationHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UrinaStateEvent event) {
		// The sequence survives only while the shared state is 2, so any other state cancels the
		// remaining frames and the delayed state-3 post.
		if (event.state != 2) {
			animationHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Frames run at 0, 600, 1200, 1800 and 2400 ms, and message 6 fires at 5400 ms.
	 */
	private Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// 图片1
				imageView.setImageResource(R.drawable.uls_dry_1);
				sendEmptyMessageDelayed(2, 600);
				break;
			case 2:
				// 图片2
				imageView.setImageResource(R.drawable.uls_dry_2);
				sendEmptyMessageDelayed(3, 600);
				break;
			case 3:
				// 图片3
				imageView.setImageResource(R.drawable.uls_dry_3);
				sendEmptyMessageDelayed(4, 600);
				break;
			case 4:
				// 图片4
				imageView.setImageResource(R.drawable.uls_dry_4);
				sendEmptyMessageDelayed(5, 600);
				break;
			case 5:
				// 图片5
				imageView.setImageResource(R.drawable.uls_dry_5);
				if (!stopRequested) {
					sendEmptyMessageDelayed(6, 3000);
				}
				break;
			case 6:
				// This subscriber also receives the event, and because 3 is not 2 it clears its
				// own queue.
				UrinaStateEvent event = new UrinaStateEvent();
				event.state = 3;
				EventBus.getDefault().post(event);
				break;
			default:
				break;
			}
		};
	};
}
