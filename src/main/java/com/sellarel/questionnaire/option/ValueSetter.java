package com.sellarel.questionnaire.option;

/**
 * 用于给表格提供修改值的接口
 *
 */
public interface ValueSetter {

    /**
     * 设置值
     */
    void setValue(String alias, String value);

}
