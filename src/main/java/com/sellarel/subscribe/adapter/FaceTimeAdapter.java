/*
 * Drives a week grid of three period rows by seven day columns, with adapter position 0 as the
 * weekday title row and positions 1 to 3 as the period rows. Three parallel boolean matrices hold
 * the selected, disabled and booked flags for each cell. refreshSlots fills booked and disabled
 * from schedules, a click fills selected, and each bind hands a row its three arrays.
 * getSelectedSlot maps the selected cell back to its ConsultSchedule.
 */
package com.sellarel.subscribe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.viewholder.CalendarViewHolder;
import com.sellarel.subscribe.viewholder.SelectableViewHolder;
import com.sellarel.subscribe.viewholder.TimeSlotViewHolder;

import java.util.Calendar;
import java.util.List;

public class FaceTimeAdapter extends RecyclerView.Adapter {

	private static final int FACE_TIME_ROW_COUNT = 3;
	private static final int FACE_TIME_COLUMN_COUNT = 7;

	private Context context;
	private Calendar calendar;

	private List<ConsultService.ConsultSchedule> slots;

	private boolean[][] selected = new boolean[FACE_TIME_ROW_COUNT][FACE_TIME_COLUMN_COUNT];
	private boolean[][] disabled = new boolean[FACE_TIME_ROW_COUNT][FACE_TIME_COLUMN_COUNT];
	private boolean[][] booked = new boolean[FACE_TIME_ROW_COUNT][FACE_TIME_COLUMN_COUNT];

	@Override
	public int getItemCount() {
		return FACE_TIME_ROW_COUNT + 1; // 星期标题
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 1 : 2;
	}

	public FaceTimeAdapter(Context context, Calendar calendar,
			List<ConsultService.ConsultSchedule> schedules) {
		this.context = context;
		this.calendar = calendar;
		// getSelectedSlot searches this list; a later refreshSlots call does not replace it.
		this.slots = schedules;
		refreshSlots(schedules);
	}

	public ConsultService.ConsultSchedule getSelectedSlot() {
		if (slots == null) {
			return null;
		}
		for (int i = 0; i < FACE_TIME_ROW_COUNT; ++i) {
			for (int j = 0; j < FACE_TIME_COLUMN_COUNT; ++j) {
				if (!selected[i][j]) {
					continue;
				}
				for (int k = 0; k < slots.size(); ++k) {
					ConsultService.ConsultSchedule slot = slots.get(k);
					// Column j maps to weekday ((today + j - 1) % 7) + 1 in Calendar numbering:
					// with today Thursday (5) and j = 3, (5 + 3 - 1) % 7 + 1 = 1, which is Sunday.
					// Row i matches duration i + 1.
					if (slot.duration - 1 == i
							&& slot.week == ((calendar.get(Calendar.DAY_OF_WEEK) + j - 1) % 7) + 1) {
						return slot;
					}
				}
				// Ends the column scan once a selected cell has been handled, whether or not a
				// schedule matched it.
				break;
			}
		}
		return null;
	}

	/**
	 * Clears booked and disabled for every cell, then lets the first matching schedule set them. A
	 * null list leaves the old flags in place, and nothing here notifies the view.
	 */
	public void refreshSlots(List<ConsultService.ConsultSchedule> schedules) {
		if (schedules == null) {
			return;
		}
		for (int i = 0; i < FACE_TIME_ROW_COUNT; ++i) {
			for (int j = 0; j < FACE_TIME_COLUMN_COUNT; ++j) {
				booked[i][j] = false;
				disabled[i][j] = false;
				for (int k = 0; k < schedules.size(); ++k) {
					ConsultService.ConsultSchedule slot = schedules.get(k);
					if (slot.duration - 1 == i
							&& slot.week == ((calendar.get(Calendar.DAY_OF_WEEK) + j - 1) % 7) + 1) {
						booked[i][j] = slot.isActive();
						// For today's cells the current hour decides: morning is flagged only
						// before 12, afternoon only before 18, and any other duration always.
						// Matched cells on other days are always flagged.
						if (slot.week == calendar.get(Calendar.DAY_OF_WEEK)) {
							int hour = calendar.get(Calendar.HOUR_OF_DAY);
							switch (slot.duration) {
							case 1: { // morning
								if (hour < 12) {
									disabled[i][j] = true;
								}
								break;
							}
							case 2: { // afternoon
								if (hour < 18) {
									disabled[i][j] = true;
								}
								break;
							}
							default: {
								disabled[i][j] = true; // evening
								break;
							}
							}
						} else {
							disabled[i][j] = true;
						}
						break;
					}
				}
			}
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
			int position) {
		bindViewHolder((SelectableViewHolder) viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return newViewHolder(parent, viewType);
	}

	public SelectableViewHolder newViewHolder(ViewGroup parent,
			int viewType) {
		if (viewType == 1) {
			View view = LayoutInflater.from(context).inflate(R.layout.face_time_title_item, parent, false);
			return new CalendarViewHolder(view, null);
		} else { // other
			View view = LayoutInflater.from(context).inflate(R.layout.face_time_content_item, parent, false);
			TimeSlotViewHolder viewHolder = new TimeSlotViewHolder(view,
					new SelectableViewHolder.ItemClickListener() {
						@Override
						public void onItemClick(int column, int row) {
							for (int i = 0; i < FACE_TIME_ROW_COUNT; ++i) {
								for (int j = 0; j < FACE_TIME_COLUMN_COUNT; ++j) {
									// Sets the clicked cell and clears every other one, so this
									// listener leaves at most one cell selected.
									if (row == i && column == j) {
										selected[i][j] = true;
									} else {
										selected[i][j] = false;
									}
								}
							}
							notifyDataSetChanged();
						}
					});
			return viewHolder;
		}
	}

	@SuppressWarnings("MagicConstant")
	public void bindViewHolder(SelectableViewHolder viewHolder, int position) {
		if (position == 0) { // 星期标题
			((CalendarViewHolder) viewHolder).bindDate(calendar);
		} else {
			// position - 1 turns adapter positions 1 to 3 into rows 0 to 2, and the holder
			// receives the live row arrays, not copies.
			viewHolder.updateStates(disabled[position - 1],
					selected[position - 1], booked[position - 1],
					position);
		}
	}

	public boolean[][] getSelected() {
		return selected;
	}

	public boolean[][] getBooked() {
		return booked;
	}

	public boolean[][] getDisabled() {
		return disabled;
	}
}
