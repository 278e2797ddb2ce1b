/*
 * Customizes the capture bar at the bottom of the camera screen. Each constructor lets the parent
 * build its children, then afterInit fixes a bar size from the display width, sets the two side
 * icons and restyles the label, the capture button and the two side icons, found by their child
 * index. onMeasure still lets the parent measure the children, but reports the fixed size for this
 * view. The type button animation is switched off.
 */
package com.luck.picture.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.baselib.utils.DimenUtils;
import com.renvenia.clicktoread.R;
import com.luck.picture.lib.camera.view.CaptureButton;
import com.luck.picture.lib.camera.view.CaptureLayout;

public class CaptureLayoutExt extends CaptureLayout {

    /**
     * Computed once in afterInit and reported by every onMeasure call, whatever measure specs the
     * parent layout passes in.
     */
    private int layout_width;
    private int layout_height;

    public CaptureLayoutExt(Context context) {
        super(context);
        // Called after super so the children the parent creates already exist when afterInit looks
        // them up by index.
        afterInit();
    }

    public CaptureLayoutExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        afterInit();
    }

    public CaptureLayoutExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        afterInit();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's pass still measures the children; only this view's own reported size is
        // replaced, so wrap_content or match_parent on this view has no effect on its size.
        setMeasuredDimension(layout_width, layout_height);
    }

    private void afterInit() {
        layout_width = DimenUtils.getDisplayWidth();
        // Example: with a 1080 px wide display, 1080 / 4.5 = 240, and if dpToPx(40) returns 120
        // the bar is 360 px tall; the int cast drops any fraction before the offset is added.
        layout_height = (int) (layout_width / 4.5f) + DimenUtils.dpToPx(40);
        setIconSrc(R.drawable.icon_album, R.drawable.icon_camera_back);
        // Children are found by index, so fewer than 8 children skips all restyling. The
        // instanceof checks leave a child untouched if the order changes.
        if (getChildCount() >= 8) {
            //调整控件间的距离
            if (getChildAt(7) instanceof TextView) {
                TextView view = (TextView) getChildAt(7);
                view.setTextColor(0xFFD0A54E);
                view.setText("拍照");
                // The margin is changed on the existing params object without setLayoutParams;
                // this runs from the constructor, before the first layout pass, which picks the
                // change up.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams temp = (ViewGroup.MarginLayoutParams) layoutParams;
                    temp.topMargin = DimenUtils.dpToPx(0);
                }
            }
            //调整控件间的距离
            if (getChildAt(0) instanceof CaptureButton) {
                CaptureButton view = (CaptureButton) getChildAt(0);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams temp = (ViewGroup.MarginLayoutParams) layoutParams;
                    temp.topMargin = DimenUtils.dpToPx(10);
                }
            }
            //调整控件间的距离
            if (getChildAt(5) instanceof ImageView) {
                ImageView view = (ImageView) getChildAt(5);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Width and height are set even when the params carry no margins; setLayoutParams
                // below applies both the size and any margin change.
                layoutParams.width = layoutParams.height = DimenUtils.dpToPx(48);
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams temp = (ViewGroup.MarginLayoutParams) layoutParams;
                    // One eighth of the display width, matching the right margin of child 6, so
                    // the two 48dp icons sit evenly on both sides.
                    temp.leftMargin = DimenUtils.getDisplayWidth() / 8;
                    temp.topMargin = DimenUtils.dpToPx(10);
                }
                view.setLayoutParams(layoutParams);
            }
            if (getChildAt(6) instanceof ImageView) {
                ImageView view = (ImageView) getChildAt(6);
                // A 2dp padding on every side shrinks the drawn icon inside its 48dp box, unlike
                // child 5, which gets no padding.
                int padding = DimenUtils.dpToPx(2);
                view.setPadding(padding, padding, padding, padding);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = layoutParams.height = DimenUtils.dpToPx(48);
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams temp = (ViewGroup.MarginLayoutParams) layoutParams;
                    temp.rightMargin = DimenUtils.getDisplayWidth() / 8;
                    temp.topMargin = DimenUtils.dpToPx(10);
                }
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Left empty so the parent's type button animation never runs on this bar.
     */
    @Override
    public void startTypeBtnAnimator() {
        // do nothing
    }
}
