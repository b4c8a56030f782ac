/*
 * Abstract base for questionnaire items whose answer is one JSON string expanded into a list of
 * nested sub-questions. The flow is load, then the subclass's parse, then addField: parse decodes
 * the payload into a record and adds one sub-question per editable part. Each sub-question gets a
 * ValueSetter callback, so edits go back into that record. getValue then calls the subclass's
 * serialize to turn the record back into the value string. The subclass's parse must run before
 * getValue, because serialize reads what parse built.
 */
package com.sellarel.questionnaire.form;

import com.sellarel.framework.util.StringUtil;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.questionnaire.option.ValueSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新体检项目模型基类
 * 如：检查表、报告单
 * 在前端，该模型由一系列内嵌的子题目组成
 * 在后端，该模型以json格式保存数据
 *
 */
public abstract class BaseForm extends QuestionItem {

	/**
	 * 子题目列表
	 */
	transient protected List<BaseQuestion> fields = new ArrayList<>();


	public BaseForm(QuestionItem source) {
		super(source);
	}


	@Override
	public Boolean getDefaultFlag() {
		// 该组题目没有默认属性
		return false;
	}

	/**
	 * Serializing first means callers always read a value rebuilt from the sub-model rather than a
	 * stale string.
	 */
	@Override
	public String getValue() {
		// 先序列化
		serialize();
		return value;
	}


	/**
	 * 获得子题目
	 */
	public List<BaseQuestion> getFields() {
		return fields;
	}

	/**
	 * 加载子题目
	 */
	public void load() {
		// 若空，从validator中取参数初始化
		String payload = (StringUtil.isEmpty(value)) ? validator.substring(validator.indexOf(":") + 1) : value;
		// If the validator has no ':', indexOf returns -1, so the payload becomes the whole
		// validator string.
		parse(payload);
	}

	/**
	 * 子类实现
	 * 前端由与后端json相对的题目列表组成
	 * 加载时根据后端的json格式，在此构造前端相应的模型
	 */
	public abstract void parse(String payload);

	/**
	 * 子类实现
	 * 保存时需将特定模型的json对象变换为字符串
	 */
	public abstract void serialize();


	/**
	 * 设置子题目参数，并将其添加进列表
	 */
	public void addField(BaseQuestion question, String name, String value, String alias, ValueSetter callback) {
		// Prefixing with the parent id keeps sub-question ids unique across forms, e.g. parent
		// "p7" and child "3" give "p7_sub_3". Conditions added later through addItem must use this
		// prefixed id, so they have to run after this call.
		question.profileId = profileId + "_sub_" + question.profileId;
		question.name = name;
		question.setValue(value);
		question.bindListener(alias, callback);
		// Sub-questions share the parent's rule object and are always made visible.
		question.rule = rule;
		question.visible = true;

		// 添加到列表
		fields.add(question);
	}

	/**
	 * 带单位的子题目
	 */
	public void addFieldWithFormat(BaseQuestion item, String name, String value, String unit, String alias, ValueSetter callback) {
		addField(item, name, value, alias, callback);
		// The unit is set after addField, so addField's own setup cannot overwrite it.
		item.unit = unit;
	}

}
