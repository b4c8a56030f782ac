/*
 * Binds a seven-day grid to a row of views: each day has a text label, a formatted date and three
 * period cells whose text and text color come from one numeric value per day and period. Three
 * setters store their input, raise one bit in a shared dirty word under the object lock and
 * request a rebind. executeBindings later copies and clears the dirty words, then refreshes only
 * the view groups whose inputs changed. markAllDirty, called by the constructor, raises a bit that
 * every group's mask includes, so the first pass fills every view. During a pass, further bits in
 * local copies of the dirty words decide which per-cell checks run.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.framework.util.DateUtils;
import com.sellarel.subscribe.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SubscribeItemBinding3 extends ViewDataBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Maps two layout ids to binding slots 36 and 37, so mapBindings finds those two views by id,
	 * while slots 0 to 35 are found through their binding tags.
	 */
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.view_icon, 36);
		sViewsWithIds.put(R.id.tv_remark, 37);
	}

	/**
	 * Taken from slot 37, the id mapped in the static block; no binding expression in this class
	 * writes to it.
	 */
	public final EditText remarkText;
	public final View iconView;
	/**
	 * Source of the 7 by 3 value grid; it is read only in executeBindings, through getValue(day,
	 * period) with day 0..6 and period 0..2.
	 */
	private chart.ChartValueSource valueSource;
	/**
	 * Day labels are read by index 0..6 and cast to String, so a non-null list needs at least
	 * seven entries.
	 */
	private List textValues;

	/**
	 * Dates are read by index 0..6 and cast to Date for formatting, so a non-null list needs at
	 * least seven entries.
	 */
	private List dateValues;

	/**
	 * Pending-change bits are guarded by synchronized(this): 0x1 is the value source, 0x2 the day
	 * labels, 0x4 the dates and 0x8 everything. markAllDirty replaces the -1 start value before
	 * the constructor returns.
	 */
	private long dirtyFlags = -1;

	private long dirtyFlagsExtra = -1;

	private long dirtyFlagsHigh = -1;

	private final LinearLayout rootLayout;
	private final TextView textView1;
	private final TextView textView10;
	private final TextView textView11;
	private final TextView textView12;
	private final TextView textView13;
	private final TextView textView14;
	private final TextView textView15;
	private final TextView textView16;
	private final TextView textView17;
	private final TextView textView18;
	private final TextView textView19;
	private final TextView textView2;
	private final TextView textView20;
	private final TextView textView21;
	private final TextView textView22;
	private final TextView textView23;
	private final TextView textView24;
	private final TextView textView25;
	private final TextView textView26;
	private final TextView textView27;
	private final TextView textView28;
	private final TextView textView29;
	private final TextView textView3;
	private final TextView textView30;
	private final TextView textView31;
	private final TextView textView32;
	private final TextView textView33;
	private final TextView textView34;
	private final TextView textView35;
	private final TextView textView4;
	private final TextView textView5;
	private final TextView textView6;
	private final TextView textView7;
	private final TextView textView8;
	private final TextView textView9;

	public SubscribeItemBinding3(DataBindingComponent bindingComponent,
			View root) {
		super(bindingComponent, root, 0);
		// Collects 38 views (slots 0..37) from the inflated root; the layout fixes the slot
		// numbers, so each cast below must match the view type at that slot.
		final Object[] bindings = mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds);
		this.rootLayout = (LinearLayout) bindings[0];
		// Each view found by its binding tag has that tag cleared once it has been picked up.
		// Slots 36 and 37 are found by id and are not touched this way.
		this.rootLayout.setTag(null);
		this.textView1 = (TextView) bindings[1];
		this.textView1.setTag(null);
		this.textView10 = (TextView) bindings[10];
		this.textView10.setTag(null);
		this.textView11 = (TextView) bindings[11];
		this.textView11.setTag(null);
		this.textView12 = (TextView) bindings[12];
		this.textView12.setTag(null);
		this.textView13 = (TextView) bindings[13];
		this.textView13.setTag(null);
		this.textView14 = (TextView) bindings[14];
		this.textView14.setTag(null);
		this.textView15 = (TextView) bindings[15];
		this.textView15.setTag(null);
		this.textView16 = (TextView) bindings[16];
		this.textView16.setTag(null);
		this.textView17 = (TextView) bindings[17];
		this.textView17.setTag(null);
		this.textView18 = (TextView) bindings[18];
		this.textView18.setTag(null);
		this.textView19 = (TextView) bindings[19];
		this.textView19.setTag(null);
		this.textView2 = (TextView) bindings[2];
		this.textView2.setTag(null);
		this.textView20 = (TextView) bindings[20];
		this.textView20.setTag(null);
		this.textView21 = (TextView) bindings[21];
		this.textView21.setTag(null);
		this.textView22 = (TextView) bindings[22];
		this.textView22.setTag(null);
		this.textView23 = (TextView) bindings[23];
		this.textView23.setTag(null);
		this.textView24 = (TextView) bindings[24];
		this.textView24.setTag(null);
		this.textView25 = (TextView) bindings[25];
		this.textView25.setTag(null);
		this.textView26 = (TextView) bindings[26];
		this.textView26.setTag(null);
		this.textView27 = (TextView) bindings[27];
		this.textView27.setTag(null);
		this.textView28 = (TextView) bindings[28];
		this.textView28.setTag(null);
		this.textView29 = (TextView) bindings[29];
		this.textView29.setTag(null);
		this.textView3 = (TextView) bindings[3];
		this.textView3.setTag(null);
		this.textView30 = (TextView) bindings[30];
		this.textView30.setTag(null);
		this.textView31 = (TextView) bindings[31];
		this.textView31.setTag(null);
		this.textView32 = (TextView) bindings[32];
		this.textView32.setTag(null);
		this.textView33 = (TextView) bindings[33];
		this.textView33.setTag(null);
		this.textView34 = (TextView) bindings[34];
		this.textView34.setTag(null);
		this.textView35 = (TextView) bindings[35];
		this.textView35.setTag(null);
		this.textView4 = (TextView) bindings[4];
		this.textView4.setTag(null);
		this.textView5 = (TextView) bindings[5];
		this.textView5.setTag(null);
		this.textView6 = (TextView) bindings[6];
		this.textView6.setTag(null);
		this.textView7 = (TextView) bindings[7];
		this.textView7.setTag(null);
		this.textView8 = (TextView) bindings[8];
		this.textView8.setTag(null);
		this.textView9 = (TextView) bindings[9];
		this.textView9.setTag(null);
		this.remarkText = (EditText) bindings[37];
		this.iconView = (View) bindings[36];

		// Stores this binding on the root view, which lets the data binding library find the
		// binding again from that view.
		setRootTag(root);

		// Leaves the flags at exactly 0x8 and schedules the first pass, so the initial bind fills
		// labels, dates and cells together.
		markAllDirty();
	}

	/**
	 * Replaces any pending bits rather than adding to them. After this call only 0x8 is set, and
	 * because 0x8 is part of the masks 0x9, 0xa and 0xc, the next pass rebuilds all three view
	 * groups.
	 */
	public void markAllDirty() {
		synchronized (this) {
			dirtyFlags = 0x8L;
			dirtyFlagsExtra = 0x0L;
			dirtyFlagsHigh = 0x0L;
		}
		// requestRebind schedules executeBindings rather than running it, so setter calls made
		// before that pass are handled by the same pass.
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0) {
				return true;
			}
			if (dirtyFlagsExtra != 0) {
				return true;
			}
			if (dirtyFlagsHigh != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the value grid source and raises 0x1. A null source is accepted and makes every cell
	 * read as 0.0 on the next pass.
	 */
	public void setSchedule(chart.ChartValueSource valueSource) {
		this.valueSource = valueSource;
		synchronized (this) {
			// The OR keeps the bits of other pending changes, so setting the source after the
			// labels still rebuilds both groups in one pass.
			dirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(67);
		super.requestRebind();
	}

	/**
	 * Stores the day labels and raises 0x2. Only the day-label group tests that bit (mask 0xa), so
	 * cells and dates are not recomputed.
	 */
	public void setDayLabels(List textValues) {
		this.textValues = textValues;
		synchronized (this) {
			dirtyFlags |= 0x2L;
		}
		notifyPropertyChanged(122);
		super.requestRebind();
	}

	/**
	 * Stores the dates and raises 0x4, which only the date group tests (mask 0xc).
	 */
	public void setDates(List dateValues) {
		this.dateValues = dateValues;
		synchronized (this) {
			dirtyFlags |= 0x4L;
		}
		notifyPropertyChanged(32);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		long dirtyFlagsExtra = 0;
		long dirtyFlagsHigh = 0;
		// Copy and clear under the lock: a setter that runs during this pass raises its bit again
		// in the cleared fields, which triggers another pass instead of being lost.
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
			dirtyFlagsExtra = this.dirtyFlagsExtra;
			this.dirtyFlagsExtra = 0;
			dirtyFlagsHigh = this.dirtyFlagsHigh;
			this.dirtyFlagsHigh = 0;
		}
		// The fields are read once into locals after the snapshot, so the whole pass works from
		// one set of inputs.
		chart.ChartValueSource valueSource = this.valueSource;
		List textValues = this.textValues;
		List dateValues = this.dateValues;
		// Nonzero when the value source changed or everything was marked dirty, since 0x9 is 0x1 |
		// 0x8.
		long valueSourceDirty = dirtyFlags & 0x9L;

		// one value per day (0..6) and period (0..2): 1.0 is outpatient, 2.0 is ward
		double valueDay0Period0 = 0.0;
		double valueDay0Period1 = 0.0;
		double valueDay0Period2 = 0.0;
		double valueDay1Period0 = 0.0;
		double valueDay1Period1 = 0.0;
		double valueDay1Period2 = 0.0;
		double valueDay2Period0 = 0.0;
		double valueDay2Period1 = 0.0;
		double valueDay2Period2 = 0.0;
		double valueDay3Period0 = 0.0;
		double valueDay3Period1 = 0.0;
		double valueDay3Period2 = 0.0;
		double valueDay4Period0 = 0.0;
		double valueDay4Period1 = 0.0;
		double valueDay4Period2 = 0.0;
		double valueDay5Period0 = 0.0;
		double valueDay5Period1 = 0.0;
		double valueDay5Period2 = 0.0;
		double valueDay6Period0 = 0.0;
		double valueDay6Period1 = 0.0;
		double valueDay6Period2 = 0.0;

		// Each flag becomes true only when its value compares exactly equal to 1.0 through
		// Double.compare, so a value such as 0.999 stays false.
		boolean outpatientDay0Period0 = false;
		boolean outpatientDay0Period1 = false;
		boolean outpatientDay0Period2 = false;
		boolean outpatientDay1Period0 = false;
		boolean outpatientDay1Period1 = false;
		boolean outpatientDay1Period2 = false;
		boolean outpatientDay2Period0 = false;
		boolean outpatientDay2Period1 = false;
		boolean outpatientDay2Period2 = false;
		boolean outpatientDay3Period0 = false;
		boolean outpatientDay3Period1 = false;
		boolean outpatientDay3Period2 = false;
		boolean outpatientDay4Period0 = false;
		boolean outpatientDay4Period1 = false;
		boolean outpatientDay4Period2 = false;
		boolean outpatientDay5Period0 = false;
		boolean outpatientDay5Period1 = false;
		boolean outpatientDay5Period2 = false;
		boolean outpatientDay6Period0 = false;
		boolean outpatientDay6Period1 = false;
		boolean outpatientDay6Period2 = false;

		int colorDay0Period0 = 0;
		int colorDay0Period1 = 0;
		int colorDay0Period2 = 0;
		int colorDay1Period0 = 0;
		int colorDay1Period1 = 0;
		int colorDay1Period2 = 0;
		int colorDay2Period0 = 0;
		int colorDay2Period1 = 0;
		int colorDay2Period2 = 0;
		int colorDay3Period0 = 0;
		int colorDay3Period1 = 0;
		int colorDay3Period2 = 0;
		int colorDay4Period0 = 0;
		int colorDay4Period1 = 0;
		int colorDay4Period2 = 0;
		int colorDay5Period0 = 0;
		int colorDay5Period1 = 0;
		int colorDay5Period2 = 0;
		int colorDay6Period0 = 0;
		int colorDay6Period1 = 0;
		int colorDay6Period2 = 0;

		// This whole block is skipped when only labels or dates changed, leaving values at 0.0,
		// flags false and colors 0. Those defaults go unused, because the cell views are written
		// only under the same test.
		if (valueSourceDirty != 0) {

			// With a null source every value stays 0.0, which matches neither 1.0 nor 2.0, so
			// every cell ends with empty text and the color of the non-1.0 branch.
			if (valueSource != null) {
				valueDay3Period2 = valueSource.getValue(3, 2);
				valueDay4Period2 = valueSource.getValue(4, 2);
				valueDay6Period2 = valueSource.getValue(6, 2);
				valueDay5Period2 = valueSource.getValue(5, 2);
				valueDay2Period2 = valueSource.getValue(2, 2);
				valueDay1Period2 = valueSource.getValue(1, 2);
				valueDay0Period2 = valueSource.getValue(0, 2);
				valueDay4Period1 = valueSource.getValue(4, 1);
				valueDay6Period1 = valueSource.getValue(6, 1);
				valueDay2Period1 = valueSource.getValue(2, 1);
				valueDay0Period1 = valueSource.getValue(0, 1);
				valueDay5Period0 = valueSource.getValue(5, 0);
				valueDay6Period0 = valueSource.getValue(6, 0);
				valueDay4Period0 = valueSource.getValue(4, 0);
				valueDay3Period0 = valueSource.getValue(3, 0);
				valueDay1Period0 = valueSource.getValue(1, 0);
				valueDay0Period0 = valueSource.getValue(0, 0);
				valueDay2Period0 = valueSource.getValue(2, 0);
				valueDay5Period1 = valueSource.getValue(5, 1);
				valueDay3Period1 = valueSource.getValue(3, 1);
				valueDay1Period1 = valueSource.getValue(1, 1);
			}

			outpatientDay3Period2 = Double.compare(1.0, valueDay3Period2) == 0;
			outpatientDay4Period2 = Double.compare(1.0, valueDay4Period2) == 0;
			outpatientDay6Period2 = Double.compare(1.0, valueDay6Period2) == 0;
			outpatientDay5Period2 = Double.compare(1.0, valueDay5Period2) == 0;
			outpatientDay2Period2 = Double.compare(1.0, valueDay2Period2) == 0;
			outpatientDay1Period2 = Double.compare(1.0, valueDay1Period2) == 0;
			outpatientDay0Period2 = Double.compare(1.0, valueDay0Period2) == 0;
			outpatientDay4Period1 = Double.compare(1.0, valueDay4Period1) == 0;
			outpatientDay6Period1 = Double.compare(1.0, valueDay6Period1) == 0;
			outpatientDay2Period1 = Double.compare(1.0, valueDay2Period1) == 0;
			outpatientDay0Period1 = Double.compare(1.0, valueDay0Period1) == 0;
			outpatientDay5Period0 = Double.compare(1.0, valueDay5Period0) == 0;
			outpatientDay6Period0 = Double.compare(1.0, valueDay6Period0) == 0;
			outpatientDay4Period0 = Double.compare(1.0, valueDay4Period0) == 0;
			outpatientDay3Period0 = Double.compare(1.0, valueDay3Period0) == 0;
			outpatientDay1Period0 = Double.compare(1.0, valueDay1Period0) == 0;
			outpatientDay0Period0 = Double.compare(1.0, valueDay0Period0) == 0;
			outpatientDay2Period0 = Double.compare(1.0, valueDay2Period0) == 0;
			outpatientDay5Period1 = Double.compare(1.0, valueDay5Period1) == 0;
			outpatientDay3Period1 = Double.compare(1.0, valueDay3Period1) == 0;
			outpatientDay1Period1 = Double.compare(1.0, valueDay1Period1) == 0;

			// From here each cell raises one of two bits in the local dirty copies: the true
			// branch for a cell equal to 1.0, the false branch otherwise. The false-branch bit is
			// the gate that lets that cell's 2.0 check run further down. The test repeats
			// valueSourceDirty and is true for the whole block.
			if (valueSourceDirty != 0) {
				if (outpatientDay3Period2) {
					dirtyFlags |= 0x20000L | 0x800000000000000L;
				} else {
					dirtyFlags |= 0x10000L | 0x400000000000000L;
				}
			}
			// Bits set above 0x8 never change the low four, so (dirtyFlags & 0x9) stays equal to
			// valueSourceDirty here and in each test after it.
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay4Period2) {
					dirtyFlagsExtra |= 0x20000000000000L;
					dirtyFlags |= 0x8000000000L;
				} else {
					dirtyFlags |= 0x4000000000L;
					dirtyFlagsExtra |= 0x10000000000000L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay6Period2) {
					dirtyFlags |= 0x80000000L | 0x800000000L;
				} else {
					dirtyFlags |= 0x40000000L | 0x400000000L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay5Period2) {
					dirtyFlagsExtra |= 0x20000L;
					dirtyFlags |= 0x80000000000000L;
				} else {
					dirtyFlags |= 0x40000000000000L;
					dirtyFlagsExtra |= 0x10000L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay2Period2) {
					dirtyFlagsExtra |= 0x200000000L | 0x800000000000L;
				} else {
					dirtyFlagsExtra |= 0x100000000L | 0x400000000000L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay1Period2) {
					dirtyFlagsExtra |= 0x2000000000L | 0x80000000000L;
				} else {
					dirtyFlagsExtra |= 0x1000000000L | 0x40000000000L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay0Period2) {
					dirtyFlags |= 0x200000000000L;
					dirtyFlagsExtra |= 0x800L;
				} else {
					dirtyFlags |= 0x100000000000L;
					dirtyFlagsExtra |= 0x400L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay4Period1) {
					dirtyFlags |= 0x80000000000L;
					dirtyFlagsExtra |= 0x2L;
				} else {
					dirtyFlags |= 0x40000000000L;
					dirtyFlagsExtra |= 0x1L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay6Period1) {
					dirtyFlags |= 0x20000000000L;
					dirtyFlagsExtra |= 0x2000L;
				} else {
					dirtyFlags |= 0x10000000000L;
					dirtyFlagsExtra |= 0x1000L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay2Period1) {
					dirtyFlags |= 0x2000000000000000L;
					dirtyFlagsExtra |= 0x2000000000000000L;
				} else {
					dirtyFlags |= 0x1000000000000000L;
					dirtyFlagsExtra |= 0x1000000000000000L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay0Period1) {
					dirtyFlags |= 0x800L | 0x2000000L;
				} else {
					dirtyFlags |= 0x400L | 0x1000000L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay5Period0) {
					dirtyFlags |= 0x200000000L;
					dirtyFlagsExtra |= 0x20000000L;
				} else {
					dirtyFlags |= 0x100000000L;
					dirtyFlagsExtra |= 0x10000000L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay6Period0) {
					dirtyFlags |= 0x8000000L;
					dirtyFlagsExtra |= 0x800000000L;
				} else {
					dirtyFlags |= 0x4000000L;
					dirtyFlagsExtra |= 0x400000000L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay4Period0) {
					dirtyFlags |= 0x200000000000000L;
					dirtyFlagsExtra |= 0x20L;
				} else {
					dirtyFlags |= 0x100000000000000L;
					dirtyFlagsExtra |= 0x10L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay3Period0) {
					dirtyFlagsExtra |= 0x8L | 0x8000000L;
				} else {
					dirtyFlagsExtra |= 0x4L | 0x4000000L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay1Period0) {
					dirtyFlags |= 0x2000000000L;
					dirtyFlagsExtra |= 0x80000000000000L;
				} else {
					dirtyFlags |= 0x1000000000L;
					dirtyFlagsExtra |= 0x40000000000000L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay0Period0) {
					dirtyFlagsExtra |= 0x80L | 0x2000000000000L;
				} else {
					dirtyFlagsExtra |= 0x40L | 0x1000000000000L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay2Period0) {
					dirtyFlags |= 0x80L;
					dirtyFlagsExtra |= 0x800000L;
				} else {
					dirtyFlags |= 0x40L;
					dirtyFlagsExtra |= 0x400000L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay5Period1) {
					dirtyFlags |= 0x800000000000L;
					dirtyFlagsExtra |= 0x800000000000000L;
				} else {
					dirtyFlags |= 0x400000000000L;
					dirtyFlagsExtra |= 0x400000000000000L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay3Period1) {
					dirtyFlags |= 0x8000000000000000L;
					dirtyFlagsExtra |= 0x80000L;
				} else {
					dirtyFlags |= 0x4000000000000000L;
					dirtyFlagsExtra |= 0x40000L;
				}
			}
			if ((dirtyFlags & 0x9L) != 0) {
				if (outpatientDay1Period1) {
					dirtyFlags |= 0x20000000L;
					dirtyFlagsExtra |= 0x8000000000L;
				} else {
					dirtyFlags |= 0x10000000L;
					dirtyFlagsExtra |= 0x4000000000L;
				}
			}

			// Picks one of two color strings per cell by its 1.0 flag; Color.parseColor turns the
			// string into an ARGB int for setTextColor.
			colorDay3Period2 = Color.parseColor(outpatientDay3Period2 ? "#2B95FF" : "#12B1B3");
			colorDay4Period2 = Color.parseColor(outpatientDay4Period2 ? "#2B95FF" : "#12B1B3");
			colorDay6Period2 = Color.parseColor(outpatientDay6Period2 ? "#2B95FF" : "#12B1B3");
			colorDay5Period2 = Color.parseColor(outpatientDay5Period2 ? "#2B95FF" : "#12B1B3");
			colorDay2Period2 = Color.parseColor(outpatientDay2Period2 ? "#2B95FF" : "#12B1B3");
			colorDay1Period2 = Color.parseColor(outpatientDay1Period2 ? "#2B95FF" : "#12B1B3");
			colorDay0Period2 = Color.parseColor(outpatientDay0Period2 ? "#2B95FF" : "#12B1B3");
			colorDay4Period1 = Color.parseColor(outpatientDay4Period1 ? "#2B95FF" : "#12B1B3");
			colorDay6Period1 = Color.parseColor(outpatientDay6Period1 ? "#2B95FF" : "#12B1B3");
			colorDay2Period1 = Color.parseColor(outpatientDay2Period1 ? "#2B95FF" : "#12B1B3");
			colorDay0Period1 = Color.parseColor(outpatientDay0Period1 ? "#2B95FF" : "#12B1B3");
			colorDay5Period0 = Color.parseColor(outpatientDay5Period0 ? "#2B95FF" : "#12B1B3");
			colorDay6Period0 = Color.parseColor(outpatientDay6Period0 ? "#2B95FF" : "#12B1B3");
			colorDay4Period0 = Color.parseColor(outpatientDay4Period0 ? "#2B95FF" : "#12B1B3");
			colorDay3Period0 = Color.parseColor(outpatientDay3Period0 ? "#2B95FF" : "#12B1B3");
			colorDay1Period0 = Color.parseColor(outpatientDay1Period0 ? "#2B95FF" : "#12B1B3");
			colorDay0Period0 = Color.parseColor(outpatientDay0Period0 ? "#2B95FF" : "#12B1B3");
			colorDay2Period0 = Color.parseColor(outpatientDay2Period0 ? "#2B95FF" : "#12B1B3");
			colorDay5Period1 = Color.parseColor(outpatientDay5Period1 ? "#2B95FF" : "#12B1B3");
			colorDay3Period1 = Color.parseColor(outpatientDay3Period1 ? "#2B95FF" : "#12B1B3");
			colorDay1Period1 = Color.parseColor(outpatientDay1Period1 ? "#2B95FF" : "#12B1B3");
		}

		String dateText0 = null;
		String dateText1 = null;
		String dateText2 = null;
		String dateText3 = null;
		String dateText4 = null;
		String dateText5 = null;
		String dateText6 = null;
		// Date group: rebuilt when the dates changed or everything was marked dirty, since 0xc is
		// 0x4 | 0x8.
		if ((dirtyFlags & 0xcL) != 0) {
			// Uses a shared format from DateUtils; when that format is null, all seven date texts
			// stay null.
			SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
			Object dateItem0 = null;
			Object dateItem1 = null;
			Object dateItem2 = null;
			Object dateItem3 = null;
			Object dateItem4 = null;
			Object dateItem5 = null;
			Object dateItem6 = null;
			// A non-null list must hold at least seven items at indexes 0..6, each a Date, or get
			// or the casts below throw; a null list leaves every item null.
			if (dateValues != null) {
				dateItem2 = dateValues.get(2);
				dateItem6 = dateValues.get(6);
				dateItem1 = dateValues.get(1);
				dateItem5 = dateValues.get(5);
				dateItem0 = dateValues.get(0);
				dateItem4 = dateValues.get(4);
				dateItem3 = dateValues.get(3);
			}
			Date date2 = (Date) dateItem2;
			Date date6 = (Date) dateItem6;
			Date date1 = (Date) dateItem1;
			Date date5 = (Date) dateItem5;
			Date date0 = (Date) dateItem0;
			Date date4 = (Date) dateItem4;
			Date date3 = (Date) dateItem3;
			// Each date is formatted into the text for the date view of the same day index.
			if (dateFormat != null) {
				dateText2 = dateFormat.format(date2);
				dateText6 = dateFormat.format(date6);
				dateText1 = dateFormat.format(date1);
				dateText5 = dateFormat.format(date5);
				dateText0 = dateFormat.format(date0);
				dateText4 = dateFormat.format(date4);
				dateText3 = dateFormat.format(date3);
			}
		}

		String dayLabel0 = null;
		String dayLabel1 = null;
		String dayLabel2 = null;
		String dayLabel3 = null;
		String dayLabel4 = null;
		String dayLabel5 = null;
		String dayLabel6 = null;
		// Day-label group: rebuilt when the labels changed or everything was marked dirty, since
		// 0xa is 0x2 | 0x8.
		if ((dirtyFlags & 0xaL) != 0) {
			Object labelItem0 = null;
			Object labelItem1 = null;
			Object labelItem2 = null;
			Object labelItem3 = null;
			Object labelItem4 = null;
			Object labelItem5 = null;
			Object labelItem6 = null;
			// A non-null list must hold at least seven items at indexes 0..6; a null list leaves
			// every label null, and null is then written to each label view.
			if (textValues != null) {
				labelItem3 = textValues.get(3);
				labelItem6 = textValues.get(6);
				labelItem4 = textValues.get(4);
				labelItem0 = textValues.get(0);
				labelItem5 = textValues.get(5);
				labelItem1 = textValues.get(1);
				labelItem2 = textValues.get(2);
			}
			// Each item must be a String or null, or the cast throws ClassCastException.
			dayLabel3 = (String) labelItem3;
			dayLabel6 = (String) labelItem6;
			dayLabel4 = (String) labelItem4;
			dayLabel0 = (String) labelItem0;
			dayLabel5 = (String) labelItem5;
			dayLabel1 = (String) labelItem1;
			dayLabel2 = (String) labelItem2;
		}

		// ward label for cells that are not outpatient
		String textDay2Period0 = null;
		// Each of these blocks runs only when its gate bit was raised by the cell's non-1.0 branch
		// above, so a cell equal to 1.0 skips the 2.0 check. Example: a cell value of 2.0 raises
		// the false-branch bit, passes its gate and gets the 2.0 label; a value of 0.0 also passes
		// the gate but gets "".
		if ((dirtyFlags & 0x40L) != 0) {
			boolean wardDay2Period0 = Double.compare(2.0, valueDay2Period0) == 0;
			if (wardDay2Period0) {
				dirtyFlagsExtra |= 0x8000L;
			} else {
				dirtyFlagsExtra |= 0x4000L;
			}
			// The result is either the label for 2.0 or an empty string; it stays null only when
			// the gate was not raised.
			textDay2Period0 = wardDay2Period0 ? "\u75c5\u623f" : "";
		}
		String textDay0Period0 = null;
		if ((dirtyFlagsExtra & 0x40L) != 0) {
			boolean wardDay0Period0 = Double.compare(2.0, valueDay0Period0) == 0;
			if (wardDay0Period0) {
				dirtyFlags |= 0x200000L;
			} else {
				dirtyFlags |= 0x100000L;
			}
			textDay0Period0 = wardDay0Period0 ? "\u75c5\u623f" : "";
		}
		String textDay1Period2 = null;
		if ((dirtyFlagsExtra & 0x40000000000L) != 0) {
			boolean wardDay1Period2 = Double.compare(2.0, valueDay1Period2) == 0;
			if (wardDay1Period2) {
				dirtyFlagsExtra |= 0x200000000000L;
			} else {
				dirtyFlagsExtra |= 0x100000000000L;
			}
			textDay1Period2 = wardDay1Period2 ? "\u75c5\u623f" : "";
		}
		String textDay5Period1 = null;
		if ((dirtyFlags & 0x400000000000L) != 0) {
			boolean wardDay5Period1 = Double.compare(2.0, valueDay5Period1) == 0;
			if (wardDay5Period1) {
				dirtyFlagsExtra |= 0x200000000000000L;
			} else {
				dirtyFlagsExtra |= 0x100000000000000L;
			}
			textDay5Period1 = wardDay5Period1 ? "\u75c5\u623f" : "";
		}
		String textDay3Period1 = null;
		if ((dirtyFlagsExtra & 0x40000L) != 0) {
			boolean wardDay3Period1 = Double.compare(2.0, valueDay3Period1) == 0;
			if (wardDay3Period1) {
				dirtyFlags |= 0x20000000000000L;
			} else {
				dirtyFlags |= 0x10000000000000L;
			}
			textDay3Period1 = wardDay3Period1 ? "\u75c5\u623f" : "";
		}
		String textDay3Period2 = null;
		if ((dirtyFlags & 0x10000L) != 0) {
			boolean wardDay3Period2 = Double.compare(2.0, valueDay3Period2) == 0;
			if (wardDay3Period2) {
				dirtyFlags |= 0x8000000000000L;
			} else {
				dirtyFlags |= 0x4000000000000L;
			}
			textDay3Period2 = wardDay3Period2 ? "\u75c5\u623f" : "";
		}
		String textDay2Period1 = null;
		if ((dirtyFlags & 0x1000000000000000L) != 0) {
			boolean wardDay2Period1 = Double.compare(2.0, valueDay2Period1) == 0;
			if (wardDay2Period1) {
				dirtyFlagsExtra |= 0x2000000L;
			} else {
				dirtyFlagsExtra |= 0x1000000L;
			}
			textDay2Period1 = wardDay2Period1 ? "\u75c5\u623f" : "";
		}
		String textDay0Period2 = null;
		if ((dirtyFlagsExtra & 0x400L) != 0) {
			boolean wardDay0Period2 = Double.compare(2.0, valueDay0Period2) == 0;
			if (wardDay0Period2) {
				dirtyFlags |= 0x2000L;
			} else {
				dirtyFlags |= 0x1000L;
			}
			textDay0Period2 = wardDay0Period2 ? "\u75c5\u623f" : "";
		}
		String textDay6Period1 = null;
		if ((dirtyFlagsExtra & 0x1000L) != 0) {
			boolean wardDay6Period1 = Double.compare(2.0, valueDay6Period1) == 0;
			if (wardDay6Period1) {
				dirtyFlagsExtra |= 0x200000L;
			} else {
				dirtyFlagsExtra |= 0x100000L;
			}
			textDay6Period1 = wardDay6Period1 ? "\u75c5\u623f" : "";
		}
		String textDay1Period0 = null;
		if ((dirtyFlagsExtra & 0x40000000000000L) != 0) {
			boolean wardDay1Period0 = Double.compare(2.0, valueDay1Period0) == 0;
			if (wardDay1Period0) {
				dirtyFlagsExtra |= 0x8000000000000000L;
			} else {
				dirtyFlagsExtra |= 0x4000000000000000L;
			}
			textDay1Period0 = wardDay1Period0 ? "\u75c5\u623f" : "";
		}
		String textDay4Period0 = null;
		if ((dirtyFlags & 0x100000000000000L) != 0) {
			boolean wardDay4Period0 = Double.compare(2.0, valueDay4Period0) == 0;
			if (wardDay4Period0) {
				dirtyFlags |= 0x80000L;
			} else {
				dirtyFlags |= 0x40000L;
			}
			textDay4Period0 = wardDay4Period0 ? "\u75c5\u623f" : "";
		}
		String textDay4Period2 = null;
		if ((dirtyFlags & 0x4000000000L) != 0) {
			boolean wardDay4Period2 = Double.compare(2.0, valueDay4Period2) == 0;
			if (wardDay4Period2) {
				dirtyFlags |= 0x800000L;
			} else {
				dirtyFlags |= 0x400000L;
			}
			textDay4Period2 = wardDay4Period2 ? "\u75c5\u623f" : "";
		}
		String textDay5Period2 = null;
		if ((dirtyFlags & 0x40000000000000L) != 0) {
			boolean wardDay5Period2 = Double.compare(2.0, valueDay5Period2) == 0;
			textDay5Period2 = wardDay5Period2 ? "\u75c5\u623f" : "";
		}
		String textDay5Period0 = null;
		if ((dirtyFlags & 0x100000000L) != 0) {
			boolean wardDay5Period0 = Double.compare(2.0, valueDay5Period0) == 0;
			if (wardDay5Period0) {
				dirtyFlags |= 0x20L;
			} else {
				dirtyFlags |= 0x10L;
			}
			textDay5Period0 = wardDay5Period0 ? "\u75c5\u623f" : "";
		}
		String textDay1Period1 = null;
		if ((dirtyFlagsExtra & 0x4000000000L) != 0) {
			boolean wardDay1Period1 = Double.compare(2.0, valueDay1Period1) == 0;
			if (wardDay1Period1) {
				dirtyFlagsExtra |= 0x8000000000000L;
			} else {
				dirtyFlagsExtra |= 0x4000000000000L;
			}
			textDay1Period1 = wardDay1Period1 ? "\u75c5\u623f" : "";
		}
		String textDay6Period0 = null;
		if ((dirtyFlags & 0x4000000L) != 0) {
			boolean wardDay6Period0 = Double.compare(2.0, valueDay6Period0) == 0;
			if (wardDay6Period0) {
				dirtyFlagsExtra |= 0x20000000000L;
			} else {
				dirtyFlagsExtra |= 0x10000000000L;
			}
			textDay6Period0 = wardDay6Period0 ? "\u75c5\u623f" : "";
		}
		String textDay3Period0 = null;
		if ((dirtyFlagsExtra & 0x4000000L) != 0) {
			boolean wardDay3Period0 = Double.compare(2.0, valueDay3Period0) == 0;
			if (wardDay3Period0) {
				dirtyFlags |= 0x2000000000000L;
			} else {
				dirtyFlags |= 0x1000000000000L;
			}
			textDay3Period0 = wardDay3Period0 ? "\u75c5\u623f" : "";
		}
		String textDay0Period1 = null;
		if ((dirtyFlags & 0x1000000L) != 0) {
			boolean wardDay0Period1 = Double.compare(2.0, valueDay0Period1) == 0;
			if (wardDay0Period1) {
				dirtyFlags |= 0x200L;
			} else {
				dirtyFlags |= 0x100L;
			}
			textDay0Period1 = wardDay0Period1 ? "\u75c5\u623f" : "";
		}
		String textDay6Period2 = null;
		if ((dirtyFlags & 0x40000000L) != 0) {
			boolean wardDay6Period2 = Double.compare(2.0, valueDay6Period2) == 0;
			if (wardDay6Period2) {
				dirtyFlagsExtra |= 0x80000000L;
			} else {
				dirtyFlagsExtra |= 0x40000000L;
			}
			textDay6Period2 = wardDay6Period2 ? "\u75c5\u623f" : "";
		}
		String textDay2Period2 = null;
		if ((dirtyFlagsExtra & 0x400000000000L) != 0) {
			boolean wardDay2Period2 = Double.compare(2.0, valueDay2Period2) == 0;
			textDay2Period2 = wardDay2Period2 ? "\u75c5\u623f" : "";
		}
		String textDay4Period1 = null;
		if ((dirtyFlags & 0x40000000000L) != 0) {
			boolean wardDay4Period1 = Double.compare(2.0, valueDay4Period1) == 0;
			if (wardDay4Period1) {
				dirtyFlags |= 0x8000L;
			} else {
				dirtyFlags |= 0x4000L;
			}
			textDay4Period1 = wardDay4Period1 ? "\u75c5\u623f" : "";
		}

		// Holds the same value as valueSourceDirty, since no bit set earlier in this method
		// touches 0x1 or 0x8.
		long cellsDirty = dirtyFlags & 0x9L;
		// Each cell's text ends as exactly one of the 1.0 label, the 2.0 label or "". The 2.0
		// check above ran only when the cell's 1.0 flag was false, and each assignment below runs
		// only when that flag is true.
		if (cellsDirty != 0) {
			// outpatient label wins over the ward label
			if (outpatientDay2Period0) {
				textDay2Period0 = "\u95e8\u8bca";
			}
			if (outpatientDay3Period2) {
				textDay3Period2 = "\u95e8\u8bca";
			}
			if (outpatientDay0Period1) {
				textDay0Period1 = "\u95e8\u8bca";
			}
			if (outpatientDay6Period0) {
				textDay6Period0 = "\u95e8\u8bca";
			}
			if (outpatientDay6Period2) {
				textDay6Period2 = "\u95e8\u8bca";
			}
			if (outpatientDay5Period0) {
				textDay5Period0 = "\u95e8\u8bca";
			}
			if (outpatientDay4Period2) {
				textDay4Period2 = "\u95e8\u8bca";
			}
			if (outpatientDay4Period1) {
				textDay4Period1 = "\u95e8\u8bca";
			}
			if (outpatientDay5Period1) {
				textDay5Period1 = "\u95e8\u8bca";
			}
			if (outpatientDay5Period2) {
				textDay5Period2 = "\u95e8\u8bca";
			}
			if (outpatientDay4Period0) {
				textDay4Period0 = "\u95e8\u8bca";
			}
			if (outpatientDay2Period1) {
				textDay2Period1 = "\u95e8\u8bca";
			}
			if (outpatientDay0Period0) {
				textDay0Period0 = "\u95e8\u8bca";
			}
			if (outpatientDay0Period2) {
				textDay0Period2 = "\u95e8\u8bca";
			}
			if (outpatientDay6Period1) {
				textDay6Period1 = "\u95e8\u8bca";
			}
			if (outpatientDay3Period1) {
				textDay3Period1 = "\u95e8\u8bca";
			}
			if (outpatientDay3Period0) {
				textDay3Period0 = "\u95e8\u8bca";
			}
			if (outpatientDay1Period1) {
				textDay1Period1 = "\u95e8\u8bca";
			}
			if (outpatientDay1Period2) {
				textDay1Period2 = "\u95e8\u8bca";
			}
			if (outpatientDay2Period2) {
				textDay2Period2 = "\u95e8\u8bca";
			}
			if (outpatientDay1Period0) {
				textDay1Period0 = "\u95e8\u8bca";
			}
		}

		// Day labels go to textView 1 + 5 × day: day 0 to textView1, day 2 to textView11 and day 6
		// to textView31.
		if ((dirtyFlags & 0xaL) != 0)

		{

			TextViewBindingAdapter.setText(this.textView1, dayLabel0);
			TextViewBindingAdapter.setText(this.textView11, dayLabel2);
			TextViewBindingAdapter.setText(this.textView16, dayLabel3);
			TextViewBindingAdapter.setText(this.textView21, dayLabel4);
			TextViewBindingAdapter.setText(this.textView26, dayLabel5);
			TextViewBindingAdapter.setText(this.textView31, dayLabel6);
			TextViewBindingAdapter.setText(this.textView6, dayLabel1);

		}

		if (cellsDirty != 0)

		{

			// Cells sit at textView 3 + 5 × day + period; for day 4, period 1 that is 3 + 20 + 1 =
			// 24, so textView24 gets textDay4Period1. Text and color are written together in the
			// same pass.
			TextViewBindingAdapter.setText(this.textView10, textDay1Period2);
			this.textView10.setTextColor(colorDay1Period2);
			TextViewBindingAdapter.setText(this.textView13, textDay2Period0);
			this.textView13.setTextColor(colorDay2Period0);
			TextViewBindingAdapter.setText(this.textView14, textDay2Period1);
			this.textView14.setTextColor(colorDay2Period1);
			TextViewBindingAdapter.setText(this.textView15, textDay2Period2);
			this.textView15.setTextColor(colorDay2Period2);
			TextViewBindingAdapter.setText(this.textView18, textDay3Period0);
			this.textView18.setTextColor(colorDay3Period0);
			TextViewBindingAdapter.setText(this.textView19, textDay3Period1);
			this.textView19.setTextColor(colorDay3Period1);
			TextViewBindingAdapter.setText(this.textView20, textDay3Period2);
			this.textView20.setTextColor(colorDay3Period2);
			TextViewBindingAdapter.setText(this.textView23, textDay4Period0);
			this.textView23.setTextColor(colorDay4Period0);
			TextViewBindingAdapter.setText(this.textView24, textDay4Period1);
			this.textView24.setTextColor(colorDay4Period1);
			TextViewBindingAdapter.setText(this.textView25, textDay4Period2);
			this.textView25.setTextColor(colorDay4Period2);
			TextViewBindingAdapter.setText(this.textView28, textDay5Period0);
			this.textView28.setTextColor(colorDay5Period0);
			TextViewBindingAdapter.setText(this.textView29, textDay5Period1);
			this.textView29.setTextColor(colorDay5Period1);
			TextViewBindingAdapter.setText(this.textView3, textDay0Period0);
			this.textView3.setTextColor(colorDay0Period0);
			TextViewBindingAdapter.setText(this.textView30, textDay5Period2);
			this.textView30.setTextColor(colorDay5Period2);
			TextViewBindingAdapter.setText(this.textView33, textDay6Period0);
			this.textView33.setTextColor(colorDay6Period0);
			TextViewBindingAdapter.setText(this.textView34, textDay6Period1);
			this.textView34.setTextColor(colorDay6Period1);
			TextViewBindingAdapter.setText(this.textView35, textDay6Period2);
			this.textView35.setTextColor(colorDay6Period2);
			TextViewBindingAdapter.setText(this.textView4, textDay0Period1);
			this.textView4.setTextColor(colorDay0Period1);
			TextViewBindingAdapter.setText(this.textView5, textDay0Period2);
			this.textView5.setTextColor(colorDay0Period2);
			TextViewBindingAdapter.setText(this.textView8, textDay1Period0);
			this.textView8.setTextColor(colorDay1Period0);
			TextViewBindingAdapter.setText(this.textView9, textDay1Period1);
			this.textView9.setTextColor(colorDay1Period1);
		}
		// Dates sit at textView 2 + 5 × day, between a day's label and its three cells; day 3's
		// date goes to textView17.
		if ((dirtyFlags & 0xcL) != 0) {

			TextViewBindingAdapter.setText(this.textView12, dateText2);
			TextViewBindingAdapter.setText(this.textView17, dateText3);
			TextViewBindingAdapter.setText(this.textView2, dateText0);
			TextViewBindingAdapter.setText(this.textView22, dateText4);
			TextViewBindingAdapter.setText(this.textView27, dateText5);
			TextViewBindingAdapter.setText(this.textView32, dateText6);
			TextViewBindingAdapter.setText(this.textView7, dateText1);

		}
	}

	/**
	 * The constructor registers 0 observed fields with the superclass, so there is nothing to
	 * react to here; returning false requests no rebind.
	 */
	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}
}
