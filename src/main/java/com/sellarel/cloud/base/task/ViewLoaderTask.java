/*
 * Runs a ViewLoader in three steps: onPreLoad on the main thread, load in the background, then
 * onPostLoad with the view back on the main thread.
 */
package com.sellarel.cloud.base.task;

import android.os.AsyncTask;
import android.view.View;

import com.sellarel.framework.task.ViewLoader;

/**
 * 异步获取View。 该任务只负责调用{@link ViewLoader#load()}方法。
 */
public class ViewLoaderTask extends AsyncTask<Void, Void, View> {

	ViewLoader loader;
	// 用来实现体验效果
	int minDuration;

	public ViewLoaderTask(ViewLoader loader, int minDuration) {
		super();
		this.loader = loader;
		this.minDuration = minDuration;
	}

	protected void onPreExecute() {
		loader.onPreLoad();

	};

	@Override
	protected View doInBackground(Void... params) {
		return loadView(params);
	}

	protected View loadView(Void... params) {
		long begin = System.currentTimeMillis();
		View view = loader.load();
		long duration = System.currentTimeMillis() - begin;
		// Pads a fast load up to minDuration ms; for example, a 120 ms load with minDuration 300
		// sleeps 180 ms. An interrupt cuts the wait short, and the view is still returned.
		if (duration < minDuration) {
			try {
				Thread.sleep(minDuration - duration);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return view;
	};

	@Override
	protected void onPostExecute(View result) {
		deliverView(result);
	}

	protected void deliverView(View result) {
		loader.onPostLoad(result);
	}

}
