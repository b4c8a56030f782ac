/*
 * Plays a five-frame dip guide on one image by chaining handler messages 1 to 5, 500 ms apart.
 * Unless startAnimation was called with stopped set, it posts a UrinaStateEvent with state 2 three
 * seconds after the last frame. The fragment is registered on EventBus from onCreateView to
 * onDestroyView, and any event whose state is not 1 cancels the frames still pending.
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

public class UrinalysisGuideView extends BaseFragment implements UrinalysisGuideAnimation {

    private ImageView animImage;

    private boolean stopped = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.uls_guide_2, container, false);
        animImage = (ImageView) view.findViewById(R.id.iv_anim);

        EventBus.getDefault().register(this);

        return view;
    }


    /**
     * Does nothing before onCreateView has found the image. Otherwise it clears pending frames and
     * restarts from frame 1. With stopped set to true, all five frames play but no event follows.
     */
    @Override
    public void startAnimation(boolean stopped) {
        if (animImage == null) {
            return;
        }

        this.stopped = stopped;

        animHandler.removeCallbacksAndMessages(null);
        animHandler.sendEmptyMessage(1);
    }

    @Override
    public void onDestroyView() {
        animHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 逐帧播放引导动画，播放完后发送状态事件
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    animImage.setImageResource(R.drawable.uls_dip_in_1);
                    sendEmptyMessageDelayed(2, 500);
                    break;
                case 2:
                    animImage.setImageResource(R.drawable.uls_dip_in_2);
                    sendEmptyMessageDelayed(3, 500);
                    break;
                case 3:
                    animImage.setImageResource(R.drawable.uls_dip_in_3);
                    sendEmptyMessageDelayed(4, 500);
                    break;
                case 4:
                    animImage.setImageResource(R.drawable.uls_dip_in_4);
                    sendEmptyMessageDelayed(5, 500);
                    break;
                case 5:
                    animImage.setImageResource(R.drawable.uls_dip_in_5);
                    if (!stopped)
                        sendEmptyMessageDelayed(6, 3000);//延迟切换界面
                    break;
                case 6:
                    UrinaStateEvent urinaStateEvent = new UrinaStateEvent();
                    // State 2 is posted after the guide ends. It also reaches onEventMainThread
                    // here, which only clears an already empty queue.
                    urinaStateEvent.state = 2;
                    EventBus.getDefault().post(urinaStateEvent);
                    break;
            }
        }
    };

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UrinaStateEvent state) {
        // State 1 leaves the animation running. Every other state cancels the pending frames and
        // the final event.
        if (state.state != 1) {
            animHandler.removeCallbacksAndMessages(null);
        }
    }
}
