/*
 * Shows one row per questionnaire entry with its description and a check box, and writes each tap
 * straight back into the entry as "Y" or "N", so getContent returns the answered list.
 */
package com.sellarel.cloud.comp.cloudwebview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.QAHealth;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of the health questionnaire, each answered yes ("Y") or no ("N") with its check
 * box; the answers are kept in the questions themselves.
 */
public class QAHealthAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Starts empty so getCount works before setContent; setContent keeps the caller's list itself,
	 * not a copy, so the answers land in that list.
	 */
	private List<QAHealth> content = new ArrayList<QAHealth>();

	public QAHealthAdapter(Context context) {
		this.context = context;
	}

	public void setContent(List<QAHealth> content) {
		this.content = content;
		notifyDataSetChanged();
	}

	public List<QAHealth> getContent() {
		return content;
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public QAHealth getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_qahealth, parent, false);
		}
		final QAHealth qa = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_qa_question)).setText(qa.getProfileidDescription());
		CheckBox answer = (CheckBox) convertView.findViewById(R.id.cb_qa_answer);
		// The row view may be reused from another question, so the old listener is removed first;
		// otherwise setChecked would fire it and write this question's state into the previous
		// one.
		answer.setOnCheckedChangeListener(null);
		// Only "Y" checks the box; "N", null or any other value leaves it unchecked.
		answer.setChecked(TextUtils.equals(qa.getProfileidValue(), "Y"));
		answer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				qa.setProfileidValue(isChecked ? "Y" : "N");
			}
		});
		return convertView;
	}
}
