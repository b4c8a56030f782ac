/*
 * Exam item built from an ExistDateRecord parsed from the payload. parse marks the record as
 * existing when a value is already saved. It then adds, in order, a title field, a yes/no "done"
 * question, an exam date, one number field per result value, and an image upload of up to three
 * pictures. The fields after the yes/no question only show when it is answered "A". Every field
 * writes back into the record, and serialize turns the record into the value string.
 */
package com.sellarel.questionnaire.form;

import com.google.gson.Gson;
import com.sellarel.questionnaire.model.ExistDateRecord;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.model2.DateQuestion;
import com.sellarel.questionnaire.model2.EnumQuestion;
import com.sellarel.questionnaire.model2.ImageQuestion;
import com.sellarel.questionnaire.model2.NumberQuestion;
import com.sellarel.questionnaire.model2.UnknownSubProfileQuestion;

/**
 * 模型：检查表
 *
 */
public class ExamForm extends BaseForm {

	public transient ExistDateRecord data;

	public ExamForm(QuestionItem source) {
		super(source);
	}

	@Override
	public void serialize() {
		// Needs parse to have run first; data is null before that.
		value = data.toString();
	}

	@Override
	public void parse(String payload) {
		data = new Gson().fromJson(payload, ExistDateRecord.class);
		// An empty or null saved value means the exam has not been recorded, so the yes/no answer
		// defaults to "B".
		data.exists = (value != null && value.length() > 0);

		final String date = "value_date";

		// 检查项目
		UnknownSubProfileQuestion item1 = new UnknownSubProfileQuestion(101, name);
		// The item name is used as label, initial value and alias for this heading field.
		addField(item1, name, name, name, data);
		item1.showOn = getShowOnList();

		// 是否做检查
		EnumQuestion item2 = EnumQuestion.createTemplate();
		item2.style = 0;
		item2.setYesNoOptions("enum:A=是,B=否");
		item2.showOn = getShowOnList();
		addField(item2, "是否检查", data.exists ? "A" : "B", "value_exist", data);

		// 检查时间
		DateQuestion item3 = DateQuestion.createTemplate();
		addField(item3, "检查时间", data.valueDate, date, data);
		item3.showOn = getShowOnList();
		// item2 was added above, so its profileId already has the parent prefix when used as this
		// field's condition.
		item3.addItem(item2.profileId, "A");

		// 检查结果
		for (ExistDateRecord.NamedUnitValue nv : data.values) {
			NumberQuestion item4 = NumberQuestion.createTemplate();
			// Each result entry is its own callback, so edits update that entry's value rather
			// than the record itself.
			addFieldWithFormat(item4, nv.chineseName, nv.value, nv.unit, "value", nv);
			item4.showOn = getShowOnList();
			item4.addItem(item2.profileId, "A");
		}

		// 上传图片
		ImageQuestion item5 = ImageQuestion.createTemplate();
		item5.setImageCount(3);
		addField(item5, "上传图片", data.valueFile, "value_file", data);
		item5.showOn = getShowOnList();
		item5.addItem(item2.profileId, "A");
	}
}
