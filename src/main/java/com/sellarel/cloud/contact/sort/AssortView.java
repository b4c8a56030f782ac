/*
 * A button-shaped side index that draws a column of section labels and reports which label the
 * finger is over. The filter mode picks the labels: ALL adds four symbol labels around A to Z and
 * #. A touch maps its vertical position to a label index and keeps it in touchedIndex, which
 * onDraw highlights. It then passes the listener the label, its index and a section character from
 * getIndexChar. Lifting the finger or leaving the strip clears the selection.
 */
package com.sellarel.cloud.contact.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Button;

public class AssortView extends Button {

	private static final String[] SECTION_LABELS_ALL = { "↑", "☆", "A", "B", "C",
			"D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#","〓"};

	private static final String[] SECTION_LETTERS = { "A", "B", "C",
		"D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
		"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	

	private  Paint paint = new Paint();

	private  int touchedIndex = -1;
	
	private  FilterMode mode=FilterMode.ALL;

	
	public void setMode(FilterMode mode) {
		this.mode = mode;
	}

	
	public enum FilterMode {
		ALL,
		ONLINE
	};
	
	
	public interface OnLetterChangedListener {
		
		public void onLetterChanged(String letter, int index,char pageIndex);

		public void onSelectionCleared();
	}

	private OnLetterChangedListener listener;

	public void setOnLetterChangedListener(OnLetterChangedListener listener) {
		this.listener = listener;
	}

	public String[] getLabels(){
		if(mode==FilterMode.ALL){
			return SECTION_LABELS_ALL;
		}
		return SECTION_LETTERS;
	}


	public AssortView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AssortView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// This is integer division. A 600 px view with the 30 ALL labels gives 20 px per row.
		int singleHeight = height / getLabels().length;
		float scaledSizeInPixels = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 14, getContext().getResources()
						.getDisplayMetrics());

		for (int i = 0; i < getLabels().length; i++) {
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setColor(Color.GRAY);
			paint.setTextSize(scaledSizeInPixels);
			if (i == touchedIndex) {
				paint.setColor(Color.BLACK);
				paint.setFakeBoldText(true);
			}
			float x = width / 2 - paint.measureText(getLabels()[i]) / 2;
			// Each label's baseline sits at the bottom of its row, so label 0 is drawn at y = 20
			// and label 2 at y = 60 in that example.
			float y = singleHeight * i + singleHeight;
			canvas.drawText(getLabels()[i], x, y, paint);
			// reset also clears the highlight colour and fake bold, so every style setting is
			// applied again at the top of each pass.
			paint.reset();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Example: with 30 labels and a height of 600, a touch at y = 45 gives 45 / 600 * 30 =
		// 2.25. That is index 2, the label A.
		int index = (int) (event.getY() / getHeight() * getLabels().length);

		// A drag above or below the strip gives an index outside the labels. That clears the
		// selection, whatever the action.
		if (index < 0 || index >= getLabels().length) {
			touchedIndex = -1;
			if (listener != null) {
				listener.onSelectionCleared();
			}
		} else {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchedIndex = index;
				if (listener != null) {
					listener.onLetterChanged(getLabels()[touchedIndex],touchedIndex,getIndexChar(touchedIndex));
				}
				break;
			case MotionEvent.ACTION_UP:
				if (listener != null) {
					listener.onSelectionCleared();
				}
				touchedIndex = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves within the same label are ignored, so the listener hears only once per
				// label change.
				if (touchedIndex != index) {
					touchedIndex = index;
					if (listener != null) {
						listener.onLetterChanged(getLabels()[touchedIndex],touchedIndex,getIndexChar(touchedIndex));
					}
				}
				break;
			default:
				break;
			}
		}
		invalidate();
		// Every event that reaches this view is reported as handled, and the view is redrawn so
		// the highlight follows touchedIndex.
		return true;
	}
	
	/**
	 * Maps the symbol labels to characters that sort in label order around the letters. Space and
	 * ! come before A, and [ and \ come right after Z. So ↑ and ☆ lead and # and 〓 trail.
	 */
	private char getIndexChar(int touchedIndex) {

        switch(getLabels()[touchedIndex].charAt(0)) {

            case '#':
                return '[';

            case '↑':
                return ' ';

            case '☆':
                return '!';
                
            case '〓':
            	return '\\';
            	
            default:
                return getLabels()[touchedIndex].charAt(0);
        }
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
