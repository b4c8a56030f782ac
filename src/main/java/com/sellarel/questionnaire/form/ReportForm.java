/*
 * Report item. parse decodes a MedicalRecordItem and adds a yes/no question for whether the report
 * exists. It then adds a date, an optional description and an attachment upload, each shown only
 * when the answer is "A". Every field writes back into the record, and serialize uses the record's
 * toPayload to rebuild value.
 */
package com.sellarel.questionnaire.form;

import com.google.gson.Gson;
import com.sellarel.questionnaire.model.MedicalRecordItem;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.model2.DateQuestion;
import com.sellarel.questionnaire.model2.EnumQuestion;
import com.sellarel.questionnaire.model2.ImageQuestion;
import com.sellarel.questionnaire.model2.TextQuestion;

/**
 * 模型：体检报告
 *
 */
public class ReportForm extends BaseForm {

	private transient MedicalRecordItem data;

	public ReportForm(QuestionItem question) {
		super(question);
	}

	@Override
	public void serialize() {
		value = data.toPayload();
	}

	@Override
	public void parse(String payload) {
		data = new Gson().fromJson(payload, MedicalRecordItem.class);
		// A saved non-empty value means a report was already given, so the yes/no answer starts at
		// "A".
		final boolean exists = (value != null && value.length() > 0);

		// 上传报告
		EnumQuestion item1 = EnumQuestion.createTemplate();
		item1.setYesNoOptions("enum:A=是,B=否");
		addField(item1, name, exists ? "A" : "B", "exist", data);

		// 报告时间
		DateQuestion item2 = DateQuestion.createTemplate();
		addField(item2, data.getTimeLabel(), data.date, "date", data);
		item2.addItem(item1.profileId, "A");

		// 描述
		if (data.description != null) {
			TextQuestion item3 = TextQuestion.createTemplate();
			addField(item3, "描述", data.description, "desc", data);
			item3.addItem(item1.profileId, "A");
		}

		// 上传图片
		ImageQuestion item4 = ImageQuestion.createTemplate();
		addField(item4, data.getHintText(), data.attachment, "attachment", data);
		item4.addItem(item1.profileId, "A");
	}
}
