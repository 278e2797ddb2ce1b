/*
 * Checks that DataCenter's full text is empty after init with null and otherwise joins the
 * Textarea sentences with newlines, so "a" and "b" give "a\nb".
 */
package com.renvenia.clicktoread.data;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.renvenia.clicktoread.entity.ImageDiscern;

import org.junit.Test;

public class DataCenterTest {

    @Test
    public void fullTextJoinsTheSentencesByLine() {
        DataCenter.get().init(null);
        assertEquals("", DataCenter.get().getFullText());
        DataCenter.get().init(new Gson().fromJson("{\"Textarea\":[{\"Text\":\"a\"},{\"Text\":\"b\"}]}", ImageDiscern.class));
        assertEquals("a\nb", DataCenter.get().getFullText());
    }
}
