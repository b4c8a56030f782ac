package com.sellarel.cloud.home.history;

import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.rafy.R;

import java.util.Date;

/**
 * Date divider row between the records of two days; it shows the header's day (time in seconds,
 * as the records' measure times) and does nothing on click.
 */
public class DateHeaderViewHolder extends BaseViewHolder<UseLog> {

	TextView dateText;

	public DateHeaderViewHolder(View itemView) {
		super(itemView);
		dateText = findTextView(itemView, R.id.tv_header_date);
	}

	@Override
	public void bind(UseLog useLog) {
		if (useLog == null) {
			return;
		}
		setText(dateText, TimeFormatter.formatMonthDay(new Date(useLog.getTime() * 1000L)));
	}

	@Override
	public void onItemClick(View view) {
	}
}
