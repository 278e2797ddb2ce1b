/*
 * Sets per-row offsets for a RecyclerView, with the dp values converted to pixels once in the
 * constructor.
 */
package com.renvenia.baselib.base.adapter.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvenia.baselib.utils.DimenUtils;

/**
 * Gaps in dp: space on both sides of each row, and below every row but the last.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;
    private final int mDivider;

    public SpaceItemDecoration(int spaceDp, int dividerDp) {
        mSpace = DimenUtils.dpToPx(spaceDp);
        mDivider = DimenUtils.dpToPx(dividerDp);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Example with 3 items: positions 0 and 1 get the divider below and position 2 gets 0;
        // with no adapter the count is 0, so no row gets a divider.
        outRect.set(mSpace, 0, mSpace, position < count - 1 ? mDivider : 0);
    }
}
