/*
 * Plays a six-frame preparation guide in an ImageView and, unless told to stop, announces the next
 * guide state when it finishes. startAnimation clears any queued frames and sends message 1. Each
 * message shows one frame and schedules the next one 500 ms later. After the sixth frame it waits
 * 3000 ms and posts a UrinaStateEvent with state 1. The fragment is registered on EventBus only
 * while its view exists, and any broadcast state other than 0 cancels the pending sequence.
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

public class UrinaPrepareFragment extends BaseFragment implements
		UrinalysisGuideAnimation {

	/**
	 * When true, the sequence halts on the sixth frame and never posts the state-1 event.
	 */
	private boolean stopRequested = false;

	private ImageView imageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.uls_guide_1, container, false);
		imageView = (ImageView) view.findViewById(R.id.iv_anim);
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void startAnimation(boolean cancelAll) {

		// imageView is set only in onCreateView, so a call made before the view exists is ignored.
		if (imageView == null) {
			return;
		}

		this.stopRequested = cancelAll;

		// Clearing first keeps repeated starts from stacking parallel frame chains.
		animationHandler.removeCallbacksAndMessages(null);

		animationHandler.sendEmptyMessage(1);
	}

	@Override
	public void onDestroyView() {
		// Frames still in the queue would otherwise reach imageView after the view is destroyed.
		animationHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UrinaStateEvent event) {
		// This sequence belongs to state 0, so any other state cancels its remaining frames and
		// the delayed post.
		if (event.state != 0) {
			animationHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Frames run at 0, 500, 1000, 1500, 2000 and 2500 ms, and message 7 fires at 5500 ms.
	 */
	private Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// 图片1
				imageView.setImageResource(R.drawable.uls_prepare_container_1);
				sendEmptyMessageDelayed(2, 500);
				break;
			case 2:
				// 图片2
				imageView.setImageResource(R.drawable.uls_prepare_container_2);
				sendEmptyMessageDelayed(3, 500);
				break;
			case 3:
				// 图片3
				imageView.setImageResource(R.drawable.uls_prepare_container_3);
				sendEmptyMessageDelayed(4, 500);
				break;
			case 4:
				// 图片4
				imageView.setImageResource(R.drawable.uls_prepare_container_4);
				sendEmptyMessageDelayed(5, 500);
				break;
			case 5:
				// 图片5
				imageView.setImageResource(R.drawable.uls_prepare_container_5);
				sendEmptyMessageDelayed(6, 500);
				break;
			case 6:
				// 图片6
				imageView.setImageResource(R.drawable.uls_prepare_container_6);
				if (!stopRequested) {
					sendEmptyMessageDelayed(7, 3000);
				}
				break;
			case 7:
				// This subscriber receives its own event too, and because state 1 is not 0 it
				// clears its own queue.
				UrinaStateEvent event = new UrinaStateEvent();
				event.state = 1;
				EventBus.getDefault().post(event);
				break;
			default:
				break;
			}
		};
	};

}
