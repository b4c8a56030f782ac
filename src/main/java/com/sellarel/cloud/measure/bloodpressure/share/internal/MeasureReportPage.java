/*
 * Describes and shares one report of a measure type. The constructor builds the title from
 * TITLES[kind] and the type name. prepareData reads the ReportEntity stored in TemporaryData and
 * formats a description whose fields depend on kind, and getView shows title and description, or
 * only the no-data text. onTaskResult requests the share link with the report fields that kind
 * needs, and setShareCallback sends title, link and description as a type-1 chat message.
 * prepareData must run before getView and the share calls.
 */
package com.sellarel.cloud.measure.bloodpressure.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share-dialog page for a report of a measure type kept in TemporaryData (a month, the recent
 * results, a list, a curve or the statistics): it shows the report's title and description, gets
 * the report's share link and sends both to a chat as a report message (type 1).
 */
public class MeasureReportPage extends CloudShareDialogPage {

	/**
	 * Kind values double as indexes into TITLES, so both must stay in the same order.
	 */
	public static final int MONTH = 0, RECENT = 1, LIST = 2, CURVE = 3, STAT = 4;
	private static final int[] TITLES = { R.string.bpbs_report_title_month, R.string.bpbs_report_title_recent,
			R.string.bpbs_report_title_list, R.string.bpbs_report_title_curve, R.string.bpbs_report_title_stat };

	private final String type;
	private final int kind;
	private final String title;
	private ReportEntity report;
	private String description;

	public MeasureReportPage(Context context, String type, int nameRes, int kind) {
		super(context);
		this.type = type;
		this.kind = kind;
		// A kind outside 0 to 4 throws ArrayIndexOutOfBoundsException here; the title string takes
		// the type name as its argument.
		this.title = context.getString(TITLES[kind], context.getString(nameRes));
	}

	@Override
	public void prepareData() {
		// Every kind reads the same key, so the page shows whichever report was stored last, for
		// example by the list tab.
		report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
		if (report == null) {
			description = mContext.getString(R.string.no_acquire_data, title);
		} else if (kind == MONTH || kind == LIST) {
			description = mContext.getString(R.string.bpbs_report_month, report.curYearMonth, report.totalCounts, report.abnormalCounts);
		} else if (kind == RECENT) {
			description = mContext.getString(R.string.bpbs_report_recent, report.totalCounts, report.abnormalCounts);
		} else if (kind == CURVE) {
			description = mContext.getString(R.string.bpbs_report_curve, report.recentDay, report.totalCounts, report.abnormalCounts);
		} else {
			description = mContext.getString(R.string.bpbs_report_stat, report.totalCounts, report.abnormalCounts,
					report.monthTotalCounts, report.monthAbnormalCounts);
		}
	}

	@Override
	public View getView() {
		// No report: a plain text holding the no-data message that prepareData set.
		if (report == null) {
			TextView view = new TextView(mContext);
			view.setText(description);
			return view;
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_monthly, null);
		((TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title)).setText(title);
		((TextView) view.findViewById(R.id.tv_value_1)).setText(description);
		return view;
	}

	@Override
	public void onTaskResult(TaskListener listener) {
		String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		// Each kind sends different report fields: curYearMonth for MONTH and LIST, measureUID for
		// RECENT, recentDay, measureUID and startShareYYYYMMDD for CURVE, and none for STAT; all
		// but STAT expect a report.
		if (kind == MONTH || kind == LIST) {
			GroupHelper.doShareUrlRecordTask(mContext, token, type, null, null, report.curYearMonth, listener);
		} else if (kind == RECENT) {
			GroupHelper.doShareUrlRecordTask(mContext, token, type, null, report.measureUID, null, listener);
		} else if (kind == CURVE) {
			GroupHelper.doCurveShareUrlRecordTask(mContext, token, type, report.recentDay, report.measureUID,
					report.startShareYYYYMMDD, null, listener);
		} else {
			GroupHelper.doStatShareUrlRecordTask(mContext, token, type, null, listener);
		}
	}

	@Override
	public void setShareCallback(TaskListener listener, IChat chat, String url) {
		JSONObject json = new JSONObject();
		try {
			json.put("title", title);
			json.put("url", url);
			json.put("description", description);
			// report_type 1 marks a report message, matching the message type 1 passed below.
			json.put("report_type", 1);
		} catch (JSONException e) {
			// On failure the remaining keys are skipped, but the message still goes out.
			e.printStackTrace();
		}
		MessageController.sendMessageWithAccount(mContext, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), json.toString(), Integer.valueOf(1), listener);
	}
}
