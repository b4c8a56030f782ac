/*
 * Checklist item built from a column template in the validator text; the saved answer itself is
 * one JSON string. parse decodes the template into a JsonRecord, gives it the saved value as
 * jsonValue, and turns each column into a sub-question typed by its format. The record is the
 * callback for every field, so edits update it. serialize copies jsonValue back into value, and
 * isEditable asks the record whether all fields are filled. Both need parse to have run first.
 */
package com.sellarel.questionnaire.form;

import com.google.gson.Gson;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.questionnaire.model.JsonRecord;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.model2.EnumQuestion;
import com.sellarel.questionnaire.model2.MuboxQuestion;
import com.sellarel.questionnaire.model2.NumberQuestion;
import com.sellarel.questionnaire.model2.RangeQuestion;

import java.util.HashMap;
import java.util.Map;

/**
 * 模型：检查单
 *
 */
public class ChecklistForm extends BaseForm {

	private transient JsonRecord model;

	public ChecklistForm(QuestionItem question) {
		super(question);
		initNames();
	}


	/**
	 * Maps short record codes to Chinese display names. It is filled once by the constructor.
	 */
	private transient Map<String, String> names = new HashMap<>();
	private void initNames() {
		final String records =
			"bp=血压,et=耳温,oxy=血氧,oxyl=血氧长期,bs=血糖,fh=胎心,fm=胎动,ecg=心电," +
			"tall=身高,weight=体重,wl=腰围,bt=体温,bbt=基础体温," +
			"ua=尿检,up=尿量,check=化验,hs=头围,df=引流,hd=血透";
		// Each comma-separated entry has the form code=name, e.g. "bp=血压" stores bp → 血压. Entries
		// that are empty or have no '=' are skipped.
		for (String rec : records.split(",")) {
			if (StringUtil.isEmpty(rec) || (!rec.contains("="))) {
				continue;
			}
			String[] arr = rec.split("=");
			names.put(arr[0], arr[1]);
		}
	}


	@Override
	public void serialize() {
		value = model.jsonValue;
	}

	@Override
	public boolean isEditable() {
		return model.allFieldsFilled();
	}

	/**
	 * 始终从validator中取参数初始化子题目
	 */
	@Override
	public void load() {
		// Unlike the base class, the stored value is never parsed here. The structure always comes
		// from the validator, and the saved data is attached in parse through jsonValue.
		String payload = validator.substring(validator.indexOf(":") + 1);
		parse(payload);
	}

	@Override
	public void parse(String payload) {
		model = new Gson().fromJson(payload, JsonRecord.class);
		// Attaching the current value lets the record read existing answers through getField and
		// write edits back into jsonValue.
		model.jsonValue = value;

		for (JsonRecord.ColumnDef column : model.columns) {
			// The style chosen from the column format decides the sub-question type. A style not
			// matched below adds no field for that column.
			final int style = parseType(column.format);

			switch (style) {
			case 6:  // 互斥选项
			{
				MuboxQuestion item = MuboxQuestion.createTemplate();
				item.validator = column.format;
				// The column key is the alias and the record is the callback, so an edit to this
				// field updates that column in the record.
				addField(item, column.typeName, model.getField(column.column), column.column, model);
			}
				break;
			case 4:  // 是否、正负
			{
				EnumQuestion item = EnumQuestion.createTemplate();
				item.validator = column.format;
				addField(item, column.typeName, model.getField(column.column), column.column, model);
			}
				break;
			case 0:  // 数字
			{
				NumberQuestion item = NumberQuestion.createTemplate();
				item.unit = column.unit;
				item.validator = column.format;
				addField(item, column.typeName, model.getField(column.column), column.column, model);
			}
				break;
			case 1:  // 范围
			{
				RangeQuestion item = RangeQuestion.createTemplate();
				item.unit = column.unit;
				item.validator = column.format;
				addField(item, column.typeName, model.getField(column.column), column.column, model);
			}
				break;
			}
		}
	}

}
