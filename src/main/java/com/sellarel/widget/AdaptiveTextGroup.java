/*
 * Lays out key/value rows as a wrapping flow: each RowItem becomes a horizontal LinearLayout
 * holding two single-line TextViews, and those row views are placed left to right, starting a new
 * line when the next one does not fit the width. The constructors read spacing and font sizes from
 * XML attributes, then build the rows. setItems and refresh rebuild every child from the stored
 * list, and show one placeholder row when the list is null or empty. Positions are computed and
 * applied to the children inside onMeasure, where every line takes the height of the first child,
 * and onLayout leaves them as they are.
 */
package com.sellarel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AdaptiveTextGroup extends ViewGroup {

	/**
	 * 竖直方向的边距
	 */
	private int verticalMargin;

	/**
	 * 水平方向的边距
	 */
	private int horizontalMargin;

	/**
	 * 竖直方向的内边距
	 */
	private int verticalPadding;

	/**
	 * 水平方向的内边距
	 */
	private int horizontalPadding;

	/**
	 * Key and value text sizes are handed to TextView.setTextSize, which treats them as sp; both
	 * default to 16.
	 */
	private float keyFontSize;

	private float valueFontSize;

	private static final int defaultColor = Color.parseColor("#40000000");

	private Context context;

	/**
	 * Kept by reference, so edits to the caller's list appear only after refresh or setItems
	 * rebuilds the rows.
	 */
	private List<RowItem> items;

	public AdaptiveTextGroup(Context context) {
		super(context);
		this.context = context;

		// Attributes must be read before rebuildViews, because addRow uses the padding and font
		// sizes; items is still null here, so the placeholder row is built.
		readAttributes(null);

		rebuildViews();
	}

	public AdaptiveTextGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		readAttributes(attrs);

		rebuildViews();
	}

	/**
	 * 设置条目。
	 * 
	 * @param items
	 */
	public void setItems(List<RowItem> items) {
		this.items = items;
		rebuildViews();
	}

	/**
	 * 刷新视图。
	 * */
	public void refresh() {
		rebuildViews();
	}

	/**
	 * 读取属性。
	 * 
	 * @param attrs
	 */
	private void readAttributes(AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.adaptiveTextView);

		// getDimension returns the fallback as given, so the defaults are 2 px margins and 8 px
		// row padding, not dp; the int cast drops any fraction of a pixel.
		verticalMargin = (int) array.getDimension(R.styleable.adaptiveTextView_vertical_margin, 2);
		horizontalMargin = (int) array.getDimension(R.styleable.adaptiveTextView_horizal_margin, 2);

		verticalPadding = (int) array.getDimension(R.styleable.adaptiveTextView_vertical_padding, 8);
		horizontalPadding = (int) array.getDimension(R.styleable.adaptiveTextView_horizal_padding, 8);

		// Font sizes are read as plain floats, not as dimensions.
		keyFontSize = array.getFloat(R.styleable.adaptiveTextView_key_font_size, 16);
		valueFontSize = array.getFloat(R.styleable.adaptiveTextView_value_font_size, 16);

		array.recycle();
	}

	private void rebuildViews() {
		// Each call discards the old row views and builds new ones, so earlier TextViews are not
		// reused.
		removeAllViews();

		// A null or empty list still shows one sample row, so each rebuild leaves at least one
		// child.
		if (items == null || items.size() == 0) {
			// RowItem is a non-static inner class, so it is created through this instance.
			RowItem item = new RowItem();
			item.setKey("Key : ");
			item.setValue("value");
			this.addRow(item);
		} else {

			for (int i = 0; i < items.size(); i++) {
				RowItem item = items.get(i);
				this.addRow(item);
			}
		}
	}

	/**
	 * 添加一行
	 * 
	 * @param item
	 */
	private void addRow(RowItem item) {

		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(param);

		// Index 0 builds the key TextView and index 1 the value TextView, in that order inside the
		// row.
		for (int i = 0; i < 2; i++) {
			TextView textView = new TextView(context);
			LinearLayout.LayoutParams allign = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setText((i == 0 ? item.getKey() : item.getValue()));
			textView.setTextColor((i == 0 ? item.getKeyColor() : item.getValueColor()));
			textView.setTextSize(i == 0 ? keyFontSize : valueFontSize);
			textView.setTypeface((i == 0 ? item.getKeyTypeface() : item.getValueTypeface()));

			textView.setSingleLine();
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			textView.setLayoutParams(allign);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			layout.addView(textView);
		}

		// Padding goes on the row, not on the TextViews, so it surrounds the key and value pair as
		// a whole.
		layout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

		this.addView(layout);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childMaxWidth = width - 2 * horizontalMargin;
		// Space left on the current line; width - remainderWidth is the x where the next child's
		// margin starts.
		int remainderWidth = width;
		int rows = 1;

		// Height of the first child; every line is given this height regardless of its own
		// children.
		int childUnit = 0;
		boolean lineHeightTaken = false;

		// 模拟一个计算器，通过多次测量所有的子控件，统计一行的元素个数，和行数。
		measureChildren(MeasureSpec.makeMeasureSpec(childMaxWidth, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.UNSPECIFIED));

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!lineHeightTaken) {
				// 计算高度
				childUnit = child.getMeasuredHeight();
				lineHeightTaken = true;
			}

			if (child.getMeasuredWidth() > remainderWidth - horizontalMargin) {

				// Only the first child sees a full remainder, so it never opens a second line.
				if (remainderWidth != width) {
					rows++;
				}

				int left, right, top, bottom;
				// With nothing placed yet, an over-wide first child is stretched between the two
				// margins instead of keeping its measured width.
				if (remainderWidth == width) {

					Log.d("wrapperitem", "the row is too long so that can not display in one screen");
					// 过长的子控件，占据一行
					left = horizontalMargin;
					right = width - horizontalMargin;
					// Line n runs from n margins plus n-1 line heights down to n times margin plus
					// height.
					top = verticalMargin * rows + (rows - 1) * childUnit;
					bottom = (verticalMargin + childUnit) * rows;

					child.layout(left, top, right, bottom);

					Log.d("wrapperitem", "left:" + left + ",right:" + right + ",top:" + top + ",bottom:" + bottom);

				} else {

					// Later over-wide children keep their measured width even if it passes the
					// right edge.
					left = horizontalMargin;
					right = left + child.getMeasuredWidth();

					top = verticalMargin * rows + (rows - 1) * childUnit;

					bottom = (verticalMargin + childUnit) * rows;

					child.layout(left, top, right, bottom);

					Log.d("wrapperitem", "left:" + left + ",right:" + right + ",top:" + top + ",bottom:" + bottom);
				}

				// Can become negative after an over-wide child, which pushes the next child onto a
				// new line.
				remainderWidth = width - right;

			} else {

				// Consumes one margin plus the child width; the child then ends where the used
				// space ends.
				remainderWidth -= (horizontalMargin + child.getMeasuredWidth());

				int right = width - remainderWidth;
				int left = right - child.getMeasuredWidth();
				int top = verticalMargin * rows + (rows - 1) * childUnit;
				int bottom = (verticalMargin + childUnit) * rows;

				child.layout(left, top, right, bottom);

				Log.d("wrapperitem", "left:" + left + ",right:" + right + ",top:" + top + ",bottom:" + bottom);

			}
		}

		// Height counts every line plus a margin above each line and one below the last: two lines
		// of 40 with margin 2 give 80 + 6 = 86.
		this.setMeasuredDimension(width, childUnit * rows + (rows + 1) * verticalMargin);
	}

	/**
	 * Children already received their positions in onMeasure, so nothing is done here.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	/**
	 * Holder for one row's text, colours and typefaces; unset colours and typefaces fall back in
	 * the getters.
	 */
	public class RowItem {

		private Typeface keyTypeface;

		private Typeface valueTypeface;

		private Integer keyColor;

		private Integer valueColor;

		public Typeface getKeyTypeface() {
			return keyTypeface == null ? Typeface.DEFAULT : keyTypeface;
		}

		public Typeface getValueTypeface() {
			return valueTypeface == null ? Typeface.DEFAULT : valueTypeface;
		}

		/**
		 * Key text defaults to defaultColor and value text to black when no colour was set.
		 */
		public int getKeyColor() {
			return keyColor == null ? defaultColor : keyColor;
		}

		public int getValueColor() {
			return valueColor == null ? Color.BLACK : valueColor;
		}

		private String key;

		private String value;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}

}
