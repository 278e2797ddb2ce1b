package com.renvenia.clicktoread.entity;

import java.io.Serializable;

/**
 * One sentence of a page: its text, translation, whether it can be assessed ("YES"), its speakers
 * and its area in image pixels.
 */
public class DialogueInfo implements Serializable {
    private String ID;
    private String Text;
    private String Explicate;
    private String Assessment;
    private Speakers Speaker;
    private float Left;
    private float Top;
    private float Right;
    private float Bottom;

    public String getId() {
        return ID;
    }

    public String getText() {
        return Text;
    }

    public String getExplicate() {
        return Explicate;
    }

    public String getAssessment() {
        return Assessment;
    }

    public Speakers getSpeaker() {
        return Speaker;
    }

    public float getLeft() {
        return Left;
    }

    public float getTop() {
        return Top;
    }

    public float getRight() {
        return Right;
    }

    public float getBottom() {
        return Bottom;
    }
}
