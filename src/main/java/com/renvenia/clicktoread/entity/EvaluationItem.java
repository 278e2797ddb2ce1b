/*
 * Holds one user's scored reading of a sentence as parsed from the server; the caller sets the
 * language afterwards with setLangType.
 */
package com.renvenia.clicktoread.entity;

/**
 * One user's scored reading of a sentence. Scores are numeric strings. English readings are
 * scored for accuracy and standard, others for phone (声韵) and tone (调型).
 */
public class EvaluationItem {
    private String UserID;
    private String UserName;
    private String Avatar;
    private String Audio;
    private String Total;
    private String Fluency;
    private String Integrity;
    private String Accuracy;
    private String Standard;
    private String Phone;
    private String Tone;
    /**
     * isEnglish reads this field; until setLangType runs it is null.
     */
    private String langType;

    public String getUserID() {
        return UserID;
    }

    public void setLangType(String langType) {
        this.langType = langType;
    }

    /**
     * Case is ignored, so "en" and "EN" both count. The constant is the receiver, so a null
     * langType gives false rather than an exception.
     */
    public boolean isEnglish() {
        return "EN".equalsIgnoreCase(langType);
    }

    public String getAudio() {
        return Audio;
    }

    public String getAvatar() {
        return Avatar;
    }

    public String getUserName() {
        return UserName;
    }

    public String getTotal() {
        return Total;
    }

    public String getFluency() {
        return Fluency;
    }

    public String getIntegrity() {
        return Integrity;
    }

    public String getAccuracy() {
        return Accuracy;
    }

    public String getStandard() {
        return Standard;
    }

    public String getPhone() {
        return Phone;
    }

    public String getTone() {
        return Tone;
    }
}
