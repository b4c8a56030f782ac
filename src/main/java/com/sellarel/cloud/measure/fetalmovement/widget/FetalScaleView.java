package com.sellarel.cloud.measure.fetalmovement.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 胎动刻度: a time scale of one hour with a mark at each second (from the start of the count) where
 * a movement was felt; later movements stretch the scale to the last one.
 */
public class FetalScaleView {

	private static final int HOUR_SECONDS = 60 * 60;

	private final View view;
	private final List<Integer> marks;

	public FetalScaleView(Context context, List<Integer> hmArray) {
		marks = hmArray == null ? new ArrayList<Integer>() : hmArray;
		view = new ScaleView(context);
	}

	public View getView() {
		return view;
	}

	private class ScaleView extends View {
		private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ScaleView(Context context) {
			super(context);
			axisPaint.setColor(Color.LTGRAY);
			axisPaint.setStrokeWidth(2f);
			markPaint.setColor(Color.rgb(0xE9, 0x1E, 0x63));
			markPaint.setStrokeWidth(3f);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			float width = getWidth(), height = getHeight();
			int span = HOUR_SECONDS;
			for (Integer mark : marks) {
				if (mark != null && mark > span) {
					span = mark;
				}
			}
			canvas.drawLine(0, height / 2, width, height / 2, axisPaint);
			for (Integer mark : marks) {
				if (mark == null) {
					continue;
				}
				float x = width * mark / span;
				canvas.drawLine(x, height / 4, x, height * 3 / 4, markPaint);
			}
		}
	}
}
