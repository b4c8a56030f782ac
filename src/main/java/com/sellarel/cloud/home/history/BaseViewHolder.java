/*
 * Base RecyclerView holder that puts one click handler on the whole item row. A listener set
 * through setOnItemClickListener takes precedence; without one, the subclass's onItemClick runs.
 * Subclasses fill their views in bind.
 */
package com.sellarel.cloud.home.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
	private Context context;
	private View.OnClickListener clickListener;

	public BaseViewHolder(View view) {
		super(view);
		context = view.getContext();
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after construction still applies.
				// Setting it back to null restores onItemClick.
				if (clickListener != null) clickListener.onClick(v);
				else onItemClick(v);
			}
		});
	}

	public Context getContext() {
		return context;
	}

	protected TextView findTextView(View itemView, int id) {
		return (TextView) itemView.findViewById(id);
	}

	protected void setText(TextView view, String value) {
		view.setText(value);
	}

	public void setOnItemClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public abstract void bind(T t);

	public abstract void onItemClick(View view);

}
