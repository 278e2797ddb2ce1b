/*
 * Wraps the system clipboard service. It reads the first item of a plain-text primary clip as a
 * String, writes plain text, and clears the clipboard by writing an empty string.
 */
package com.renvenia.clicktoread.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardHelper
{
    public final static String TAG = "ClipboardHelper";

    private ClipboardManager mClipboardManager;

    public ClipboardHelper(Context context)
    {
        mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public boolean hasPrimaryClip()
    {
        return mClipboardManager.hasPrimaryClip();
    }

    public String getClipText()
    {
        // Returns null when there is no clip, and below when the clip is not plain text, has no
        // items, or its first item's text is null or empty, so a caller gets either real text or
        // null.
        if (!hasPrimaryClip())
        {
            return null;
        }

        ClipData clipData = mClipboardManager.getPrimaryClip();
        ClipDescription clipDescription = mClipboardManager.getPrimaryClipDescription();
        if (clipData != null
                && clipDescription != null
                && clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                && clipData.getItemCount() > 0)
        {
            CharSequence text = clipData.getItemAt(0).getText();
            if (!TextUtils.isEmpty(text))
            {
                return text.toString();
            }
        }

        return null;
    }

    public void setClipText(String label, String content)
    {
        ClipData clipData = ClipData.newPlainText(label, content);
        mClipboardManager.setPrimaryClip(clipData);
    }

    public void cleanClipText()
    {
        // Clearing overwrites the clip with an empty plain-text item and a null label rather than
        // removing it, so hasPrimaryClip can still report true while getClipText returns null.
        setClipText(null, "");
    }
}
