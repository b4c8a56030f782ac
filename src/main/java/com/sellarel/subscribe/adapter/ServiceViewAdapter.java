/*
 * Shows followable services as rows with an avatar, title, hospital and department, introduction,
 * a hot marker and a follow button whose text and style track the service's state. Each bind
 * stores the row position as a tag on both the row and the follow button. Two shared click
 * listeners read that tag and forward the position to the follow listener or the item listener.
 */
package com.sellarel.subscribe.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ServiceViewAdapter extends RecyclerView.Adapter {

	public class ServiceViewHolder extends RecyclerView.ViewHolder {
		public ImageView icon, hotIcon;
		public TextView name, keyword, expert, followButton;

		public ServiceViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.service_icon);
			hotIcon = (ImageView) itemView.findViewById(R.id.iv_hot);
			name = (TextView) itemView.findViewById(R.id.service_name);
			keyword = (TextView) itemView.findViewById(R.id.service_keyword);
			expert = (TextView) itemView.findViewById(R.id.service_expert);
			followButton = (TextView) itemView.findViewById(R.id.follow);
		}
	}

	private LayoutInflater inflater;
	private List<ServiceInfo> services;
	/**
	 * Either listener may be null; a click then does nothing.
	 */
	private OnItemClickListener followListener, itemListener;
	private Context context;

	private View.OnClickListener followClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unboxes the Integer tag set in bindViewHolder. The tag is rewritten on every bind,
			// so a reused holder reports its current position.
			int position = (int) v.getTag();
			if (followListener != null) {
				followListener.onItemClick(v, null, position);
			}
		}
	};

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (int) v.getTag();
			if (itemListener != null) {
				itemListener.onItemClick(v, null, position);
			}
		}
	};

	public ServiceViewAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.services = new ArrayList<>();
		this.context = context;
	}

	/**
	 * Copies into the owned list. A null list makes ArrayList.addAll throw after the old rows have
	 * already been cleared.
	 */
	public void setServices(List<ServiceInfo> list) {
		services.clear();
		services.addAll(list);
		notifyDataSetChanged();
	}

	public ServiceInfo getService(int position) {
		return services.get(position);
	}

	public void clear() {
		services.clear();
		notifyDataSetChanged();
	}

	public void setFollowListener(OnItemClickListener listener) {
		this.followListener = listener;
	}

	public void setItemListener(OnItemClickListener listener) {
		this.itemListener = listener;
	}

	@Override
	public int getItemCount() {
		return services.size();
	}

	public ServiceViewHolder newViewHolder(ViewGroup parent,
			int viewType) {
		View view = inflater.inflate(R.layout.service_item, parent, false);
		return new ServiceViewHolder(view);
	}

	public void bindViewHolder(ServiceViewHolder holder, int position) {
		ServiceInfo info = services.get(position);
		holder.name.setText(info.getTitle());
		holder.keyword.setText(info.getHospital() + " " + info.getDepartment());
		holder.expert.setText(info.getIntroduction());

		holder.followButton.setTag(position);
		// The follow button has three states, checked in order. Subscribed shows 已关注, and
		// otherwise applying shows the msg_call_ing string; both use the undo background and a
		// fixed text color. Anything else shows 关注 with the normal background and color list.
		if (info.refreshSubscribed()) {
			holder.followButton.setText("已关注");
			holder.followButton.setBackgroundResource(R.drawable.follow_undo_bg);
			holder.followButton.setTextColor(0xff999999);
		} else {
			if (info.isApplying()) {
				holder.followButton.setText(R.string.msg_call_ing);
				holder.followButton.setBackgroundResource(R.drawable.follow_undo_bg);
				holder.followButton.setTextColor(0xff999999);
			} else {
				holder.followButton.setText("关注");
				holder.followButton.setBackgroundResource(R.drawable.follow_normal_bg);
				ColorStateList colorStateList = context.getResources().getColorStateList(
						R.drawable.follow_normal_textcolor);
				holder.followButton.setTextColor(colorStateList);
			}
		}
		holder.followButton.setOnClickListener(followClickListener);

		ImageLoader.load(info.getAvatar(), holder.icon);
		holder.itemView.setTag(position);
		holder.itemView.setOnClickListener(itemClickListener);
		// INVISIBLE rather than GONE keeps the marker's space in the layout.
		holder.hotIcon.setVisibility(info.isDigest() ? View.VISIBLE : View.INVISIBLE);
	}

	public void recycleViewHolder(ServiceViewHolder holder) {
		// Calls the base class directly, because calling onViewRecycled here would recurse through
		// the override below.
		super.onViewRecycled(holder);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			int position) {
		bindViewHolder((ServiceViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		return newViewHolder(parent, viewType);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		recycleViewHolder((ServiceViewHolder) holder);
	}
}
