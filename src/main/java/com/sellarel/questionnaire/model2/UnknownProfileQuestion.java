/*
 * Sets the inherited title, cachedType and profileId directly, using the fixed id
 * "title_profile_unknown".
 */
package com.sellarel.questionnaire.model2;

public class UnknownProfileQuestion extends BaseQuestion {

    public UnknownProfileQuestion(int style, String name) {
        title = name;
        cachedType = style;
        profileId = "title_profile_unknown";
    }
}
