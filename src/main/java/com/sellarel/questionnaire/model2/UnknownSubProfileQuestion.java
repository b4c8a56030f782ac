/*
 * Sets the inherited title, cachedType and profileId directly, using the fixed id
 * "title_sub_profile_unknown".
 */
package com.sellarel.questionnaire.model2;

public class UnknownSubProfileQuestion extends BaseQuestion {

    public UnknownSubProfileQuestion(int style, String name) {
        title = name;
        cachedType = style;
        profileId = "title_sub_profile_unknown";
    }
}
