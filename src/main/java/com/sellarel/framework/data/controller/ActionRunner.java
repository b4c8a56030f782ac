/*
 * Collects Runnables in a per-thread queue and hands them to one Handler on the main Looper only
 * when flush is called, so actions posted from any thread run on the main thread. Each entry keeps
 * its own delay and a string tag. Removal works by runnable or by tag, and also cancels copies
 * already handed to the handler. Posting and flushing must happen on the same thread, since each
 * thread sees only its own queue.
 */
package com.sellarel.framework.data.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sellarel.framework.FrameworkLog;

import java.util.ArrayList;
import java.util.Iterator;

final class ActionRunner {

	private static final String tag = "e";

    private static Handler mainHandler;

	private static Handler getMainHandler() {
		// On a background thread with no Looper yet, prepares one for that thread; the handler
		// itself is still built on the main Looper.
		if (!(Looper.getMainLooper().getThread() == Thread.currentThread())
				&& null == Looper.myLooper()) {
			Looper.prepare();
		}

		// The handler is created once and bound to the main Looper. All callers share it.
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					FrameworkLog.logInfo(tag, "执行完一条命令.");
				}
			};
		}
		return mainHandler;
	}

	private static final ThreadLocal<ActionQueue> perThreadQueue = new ThreadLocal<ActionQueue>();

	/**
	 * 仅供本线程看到当前线程操作队列。
	 */
	public static ActionQueue getQueue() {
		ActionQueue queue = perThreadQueue.get();
		if (null != queue) {
			return queue;
		}

		queue = new ActionQueue();
		// Created lazily, one per thread, and reused by that thread on later calls.
		perThreadQueue.set(queue);
		return queue;
	}

	/**
	 * Holds pending actions until {@link #flush}.
	 */
	public static final class ActionQueue {

		private final ArrayList<QueuedAction> actions = new ArrayList<QueuedAction>();

		/**
		 * 将可执行体队列添加到队列尾
		 * 
		 * @param tag
		 * @param runnable
		 */
		public void post(String tag, Runnable runnable) {
			// A delay of zero; the runnable still waits in the queue until flush.
			postDelayed(tag, runnable, 0);
		}

		/**
		 * 将可执行体队列添加到队列尾
		 * 
		 * @param tag
		 * @param runnable
		 * @param delayMillis
		 */
		public void postDelayed(String tag, Runnable runnable, long delayMillis) {

			FrameworkLog.logInfo(ActionRunner.tag, "postDelayed:" + runnable
					.hashCode() + ":delayMillis:" + delayMillis);

			QueuedAction action = new QueuedAction();
			action.runnable = runnable;
			action.delay = delayMillis;
			action.tag = tag;

			synchronized (actions) {
				actions.add(action);
			}
		}

		/**
		 * 将可执行队列从队列中剔除
		 * 
		 * @param runnalbe
		 */
		public void removeCallbacks(Runnable runnalbe) {
			FrameworkLog.logInfo(tag, "removeCallbacks:" + runnalbe.hashCode());
			QueuedAction action = new QueuedAction();
			action.runnable = runnalbe;
			synchronized (actions) {
				// equals on QueuedAction compares only the runnable, so this template with no tag
				// or delay matches every queued entry holding that runnable; the loop removes them
				// one at a time.
				while (actions.remove(action)) {
					getMainHandler().removeCallbacks(runnalbe);
				}
			}
		}

		/**
		 * 剔除所有与标记匹配的元素
		 * 
		 * @param tag
		 */
		public void removeByTag(String tag) {
			if (TextUtils.isEmpty(tag)) {
				return;
			}
			synchronized (actions) {
				for (Iterator<QueuedAction> it = actions.iterator(); it.hasNext();) {
					QueuedAction a = it.next();
					// The tag comparison ignores case. Matching entries are removed from the queue
					// and callbacks already posted to the handler are cancelled.
					if (tag.equalsIgnoreCase(a.tag)) {
						it.remove();
						getMainHandler().removeCallbacks(a.runnable);
					}
				}
			}
		}

		/**
		 * 将全部对象发送到附加的handler中
		 */
		public void flush() {
			FrameworkLog.logInfo(tag, "executeActions size:" + actions.size());
			synchronized (actions) {
				// Posts in insertion order, each entry with its own delay, then empties the list,
				// so a second flush posts nothing until more actions are added.
				ArrayList<QueuedAction> array = actions;
				int count = array.size();
				for (int i = 0; i < count; i++) {
					QueuedAction a = array.get(i);
					getMainHandler().postDelayed(a.runnable, a.delay);
				}
				array.clear();
			}
		}
	}

	private static class QueuedAction {

		Runnable runnable;
		long delay;
		String tag;

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}

			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			QueuedAction that = (QueuedAction) o;

			// Equal when both runnables are equal or both are null; delay and tag play no part.
			return !(runnable != null ? !runnable.equals(that.runnable)
					: that.runnable != null);
		}

		@Override
		public int hashCode() {
			int result = runnable != null ? runnable.hashCode() : 0;
			result = 31 * result + (int) (delay ^ (delay >>> 32));
			return result;
		}
	}
}
