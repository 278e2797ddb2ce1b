package com.renvenia.clicktoread.entity;

import java.util.List;

/**
 * A recognised page: its id, image URL, size in pixels and one text area per sentence.
 */
public class ImageDiscern {
    private String ID;
    private String Image;
    private int Width;
    private int Height;
    private List<DialogueInfo> Textarea;

    public String getId() {
        return ID;
    }

    public String getImage() {
        return Image;
    }

    public int getWidth() {
        return Width;
    }

    public int getHeight() {
        return Height;
    }

    public List<DialogueInfo> getTextarea() {
        return Textarea;
    }
}
