/*
 * Photo exam item. parse decodes a ValueFileRecord and adds an image upload of up to three
 * pictures. For each result entry it then adds a value field and a date field, both writing back
 * into that entry. For example, two entries give five sub-questions. serialize turns the record
 * back into the value string.
 */
package com.sellarel.questionnaire.form;

import com.google.gson.Gson;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.model.ValueFileRecord;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.questionnaire.model2.DateQuestion;
import com.sellarel.questionnaire.model2.EnumQuestion;
import com.sellarel.questionnaire.model2.ImageQuestion;
import com.sellarel.questionnaire.model2.NumberQuestion;
import com.sellarel.questionnaire.option.OptionTable;

/**
 * 模型：拍照检查
 *
 */
public class PhotoForm extends BaseForm {

	private transient ValueFileRecord data;

	public PhotoForm(QuestionItem item) {
		super(item);
	}

	@Override
	public void serialize() {
		value = data.toString();
	}

	@Override
	public void parse(String payload) {
		data = new Gson().fromJson(payload, ValueFileRecord.class);

		// 拍照
		ImageQuestion imageItem = ImageQuestion.createTemplate();
		imageItem.setImageCount(3);
		addField(imageItem, "请拍摄检查单图片并上传：", data.getValueFile(), "value_file", data);

		// 检查结果
		for (ValueFileRecord.ValueEntry record : data.getValues()) {
			BaseQuestion item;
			// Style 0 means a numeric result with a unit. Any other style gets an enum whose
			// options come from OptionTable. For a style outside the table, lookupOptions returns
			// null.
			if (record.style == 0) {
				item = NumberQuestion.createTemplate();
				((NumberQuestion) item).unit = record.unit;
			} else {
				item = EnumQuestion.createTemplate();
				((EnumQuestion) item).setOptions(OptionTable.lookupOptions(record.style));
			}
			addField(item, record.label, record.value, "value", record);

			// 日期
			item = DateQuestion.createTemplate();
			// The date field shares the entry as callback but uses the alias "date", so its edits
			// don't overwrite the result stored under "value".
			addField(item, "检测日期", record.date, "date", record);
		}
	}

}
