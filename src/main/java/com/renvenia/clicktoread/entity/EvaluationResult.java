/*
 * Carries a scoring response made of a language type, a list of EvaluationItem entries, a count
 * and a user id; only the language type and the user id can be set here.
 */
package com.renvenia.clicktoread.entity;

import java.util.List;

public class EvaluationResult {
    private String LangType;
    private List<EvaluationItem> Items;
    private int Count;
    private String userId;

    public String getLangType() {
        return LangType;
    }

    public void setLangType(String langType) {
        LangType = langType;
    }

    public List<EvaluationItem> getItems() {
        return Items;
    }

    public int getCount() {
        return Count;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userID) {
        this.userId = userID;
    }
}
