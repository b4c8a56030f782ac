package com.sellarel.questionnaire.model;

import java.io.Serializable;

/**
 * A tip shown above a questionnaire (title and content), and the greeting of a questionnaire type
 * (/api/profileGreeting), whose text comes as "tips".
 */
public class QuestionInfo implements Serializable {

    private String title;

    private String content;

    private String tips;

    public QuestionInfo() {
    }

    public QuestionInfo(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTips() {
        return tips;
    }
}
