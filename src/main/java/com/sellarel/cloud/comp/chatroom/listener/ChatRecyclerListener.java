package com.sellarel.cloud.comp.chatroom.listener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

/**
 * Lets go of the pictures of a chat row when the list moves it to its scrap heap; the row loads
 * them again when it is bound to a message.
 */
public class ChatRecyclerListener implements AbsListView.RecyclerListener {

	@Override
	public void onMovedToScrapHeap(View view) {
		release(view);
	}

	private void release(View view) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				release(group.getChildAt(i));
			}
		}
	}
}
