/*
 * Keeps one ImageDiscern result as shared state behind a single lazily created instance; callers
 * store it with init and read it through accessors that return "", 0 or null until a result is
 * stored.
 */
package com.renvenia.clicktoread.data;

import com.renvenia.clicktoread.entity.DialogueInfo;
import com.renvenia.clicktoread.entity.ImageDiscern;

import java.util.List;

public class DataCenter {
    private ImageDiscern data;

    private DataCenter() {

    }

    public static DataCenter get() {
        return DataCenterHolder.instance;
    }

    public void init(ImageDiscern result) {
        this.data = result;
    }

    public ImageDiscern getData() {
        return data;
    }

    public String getImageId() {
        return data == null ? "" : data.getId();
    }

    public String getImageUrl() {
        return data == null ? "" : data.getImage();
    }

    public int getImageWidth() {
        return data == null ? 0 : data.getWidth();
    }

    public int getImageHeight() {
        return data == null ? 0 : data.getHeight();
    }

    public List<DialogueInfo> getDialogueInfoList() {
        return data == null ? null : data.getTextarea();
    }

    public DialogueInfo getDialogueInfo(int position) {
        return data == null ? null : getDialogueInfoList().get(position);
    }

    /**
     * 全文
     */
    public String getFullText() {
        StringBuilder str = new StringBuilder();
        List<DialogueInfo> infoList = getDialogueInfoList();
        if (infoList == null) {
            return "";
        }
        for (DialogueInfo info : infoList) {
            str.append("\n");
            str.append(info.getText());
        }
        // Each text is prefixed with a newline, so the first character is dropped: texts "A" and
        // "B" build "\nA\nB" and return "A\nB", while an empty list returns "".
        return str.substring(str.length() > 0 ? 1 : 0);
    }


    /**
     * The instance is created when get() first touches this holder class.
     */
    private static class DataCenterHolder {
        private static DataCenter instance = new DataCenter();
    }
}
