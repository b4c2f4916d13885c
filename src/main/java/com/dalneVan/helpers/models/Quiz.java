/*
 * Plain value holder for one quiz question with no logic of its own; being Serializable, it can be
 * put into a Bundle or Intent extra.
 */
package com.dalneVan.helpers.models;

import java.io.Serializable;

/**
 * One quiz question: the word asked, four options and the 1-based number of the right one.
 */
public class Quiz implements Serializable {

    private String question;
    /**
     * Ranges from 1 to 4 and picks option1 through option4; nothing here checks that range.
     */
    private int answer;
    private String option1, option2, option3, option4;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getOption3() {
        return option3;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public String getOption4() {
        return option4;
    }

    public void setOption4(String option4) {
        this.option4 = option4;
    }
}
