/*
 * Checks that DialogueAdapter shows the talk button only for a row whose assessment is exactly
 * "YES", and shows the translation line only when an explanation is given. Rows are parsed from
 * JSON with Gson and bound in a laid-out RecyclerView. Each row's two views are then compared
 * against a table of expected visibilities.
 */
package com.renvenia.clicktoread.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.entity.DialogueInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialogueAdapterTest {

    /**
     * Builds the entity through Gson, so the keys in the test strings must match the field names
     * Gson maps onto DialogueInfo.
     */
    private static DialogueInfo info(String json) {
        return new Gson().fromJson(json, DialogueInfo.class);
    }

    @Test
    public void talkOnlyForYesAndTranslationOnlyWhenGiven() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new DialogueAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                info("{\"Text\":\"a\",\"Explicate\":\"甲\",\"Assessment\":\"YES\",\"Speaker\":{}}"),
                info("{\"Text\":\"b\",\"Assessment\":\"yes\",\"Speaker\":{}}"),
                info("{\"Text\":\"c\",\"Speaker\":{}}"))));
        // Exact measure and layout passes make the RecyclerView bind its rows; a 2000-pixel height
        // leaves room for all three, and without layout findViewHolderForAdapterPosition would
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);

        // Row 0 has "YES" and an Explicate, so both views show; row 1's lowercase "yes" and
        // missing Explicate hide both, as does row 2 with neither field.
        int[][] expected = {{View.VISIBLE, View.VISIBLE}, {View.GONE, View.GONE}, {View.GONE, View.GONE}};
        for (int i = 0; i < 3; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(expected[i][0], row.findViewById(R.id.ibtn_talk).getVisibility());
            assertEquals(expected[i][1], row.findViewById(R.id.tv_translation).getVisibility());
        }
    }
}
