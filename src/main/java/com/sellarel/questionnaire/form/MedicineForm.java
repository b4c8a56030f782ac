/*
 * Medication form with a single free-text sub-question. The form is its own ValueSetter, so edits
 * write straight into value. For that reason serialize has nothing to do, and parse ignores its
 * payload and shows the current value instead.
 */
package com.sellarel.questionnaire.form;

import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.model2.TextQuestion;
import com.sellarel.questionnaire.option.ValueSetter;

/**
 * 模型：使用药物
 *
 */
public class MedicineForm extends BaseForm implements ValueSetter {


	public MedicineForm(QuestionItem source) {
		super(source);
	}


	@Override
	public void parse(String payload) {
		TextQuestion item = TextQuestion.createTemplate();
		item.placeholder = placeholder;
		addField(item, "您最近用药", value, "value", this);
	}

	@Override
	public void serialize() {
		// nothing happen
	}


	/**
	 * 在本地更新值
	 */
	@Override
	public void setValue(String alias, String value) {
		// The alias is ignored because this form has only one field.
		this.value = value;
	}
}
