/*
 * Builds styled text in which a line that opens with the separator character loses that character
 * and gets an indented first row.
 */
package com.renvenia.clicktoread.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class SpannableUtils {
    private static final int INDENT_PX = 48;

    /**
     * Drops each separator that starts a line and indents that line's first row instead.
     */
    public static CharSequence replaceSeparatorWithLeadingMargin(String content, char separator) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The -1 limit keeps trailing empty lines, and the '\n' appended between lines restores
        // the original breaks; for example "#a\nb" with '#' gives an indented "a", then "b".
        for (String line : content.split("\n", -1)) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            int start = builder.length();
            if (!line.isEmpty() && line.charAt(0) == separator) {
                builder.append(line.substring(1));
                // The span indents the first row by 48 px and any wrapped rows by 0, and it covers
                // the line without its newline.
                builder.setSpan(new LeadingMarginSpan.Standard(INDENT_PX, 0), start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.append(line);
            }
        }
        return builder;
    }
}
