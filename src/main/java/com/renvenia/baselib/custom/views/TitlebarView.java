/*
 * Horizontal title bar built by inflating layout_titlebar into itself, with the primary colour as
 * background. Taps on its back icon go to the listener set through setOnViewClick.
 */
package com.renvenia.baselib.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.baselib.R;

/**
 * Title bar: a back button on the left and a centred title. The back button reports leftClick.
 */
public class TitlebarView extends LinearLayout {
    public interface onViewClick {
        void leftClick();

        void rightClick();
    }

    private final TextView tvTitle;
    private onViewClick mOnViewClick;

    public TitlebarView(Context context) {
        this(context, null);
    }

    public TitlebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.colorPrimary);
        // Inflating with this as root adds the layout's views to this bar, so the findViewById
        // calls below find them here.
        inflate(context, R.layout.layout_titlebar, this);
        tvTitle = findViewById(R.id.tvTitle);
        findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set after construction; without
                // one the tap does nothing. This class reports only leftClick.
                if (mOnViewClick != null) {
                    mOnViewClick.leftClick();
                }
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setOnViewClick(onViewClick onViewClick) {
        mOnViewClick = onViewClick;
    }
}
