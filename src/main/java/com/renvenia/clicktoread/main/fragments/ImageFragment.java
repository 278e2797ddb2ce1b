/*
 * Shows the current image and turns taps on it into dialogue playback. A tap point in view
 * coordinates is scaled back to original-image pixels. The first dialogue rectangle that strictly
 * contains the point is used. If that dialogue has speaker items, a highlight is shown and the
 * first item's audio plays. onDialoguePlayStop lets callers remove the highlight when playback
 * ends.
 */
package com.renvenia.clicktoread.main.fragments;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renvenia.baselib.base.BaseFragment;
import com.renvenia.baselib.helper.MediaPlayHelper;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.data.DataCenter;
import com.renvenia.clicktoread.entity.DialogueInfo;
import com.renvenia.clicktoread.entity.Speakers;
import com.renvenia.clicktoread.utils.FloatImageHelper;
import com.luck.picture.lib.photoview.OnViewTapListener;
import com.luck.picture.lib.photoview.PhotoView;

import java.util.List;

public class ImageFragment extends BaseFragment {

    private PhotoView mPhotoView;
    private ImageView ivClickArea;
    /**
     * Created in onNewCreate, not initView, so it can be null before that; onDialoguePlayStop
     * checks for this.
     */
    private FloatImageHelper mFloatImageHelper;

    public ImageFragment() {
    }

    public static ImageFragment newInstance() {
        return new ImageFragment();
    }

    @Override
    protected void initView(View view) {
        mPhotoView = view.findViewById(R.id.photoview);
        ivClickArea = view.findViewById(R.id.iv_click_area);
        mPhotoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                handleImageClick(x, y);
            }
        });
    }

    @Override
    protected void onNewCreate() {
        // Built after the views exist, because it needs both the photo view and the overlay image
        // view.
        mFloatImageHelper = new FloatImageHelper(getContext(), mPhotoView, ivClickArea);
        updateImage();
    }

    private void updateImage() {
        Glide.with(getContext()).load(DataCenter.get().getImageUrl()).into(mPhotoView);
    }

    private void handleImageClick(float x, float y) {
        //没有数据时直接return
        if (DataCenter.get().getData() == null) return;

        //得到ImageView中图片的实际区域(左上点和右下点)
        RectF rect = mPhotoView.getDisplayRect();
        //图片区域/图片真实尺寸 即放大倍数
        float scaleX = (rect.right - rect.left) / DataCenter.get().getImageWidth();
        // Scale example: an image 1080 pixels wide drawn 540 pixels wide gives scaleX = 0.5.
        float scaleY = (rect.bottom - rect.top) / DataCenter.get().getImageHeight();

        //得到点击位置在原图的坐标
        float xOrigin = (x - rect.left) / scaleX;
        // With rect.left = 30, a tap at x = 300 maps to (300 - 30) / 0.5 = 540 in the original
        // image.
        float yOrigin = (y - rect.top) / scaleY;


        for (DialogueInfo info : DataCenter.get().getDialogueInfoList()) {
            // Strict comparisons mean a tap exactly on a rectangle edge does not count as inside
            // it.
            if (xOrigin > info.getLeft() && xOrigin < info.getRight() &&
                    yOrigin > info.getTop() && yOrigin < info.getBottom()) {
                List<Speakers.SpeakerItem> items = info.getSpeaker().getItems();
                // A matching dialogue with null or empty speaker items plays nothing, but the loop
                // still stops there.
                if (items != null && items.size() > 0) {
                    // The highlight is shown before playback starts, using the current display
                    // rect.
                    mFloatImageHelper.onDialogueAreaClick(rect, info);
                    MediaPlayHelper.getInstance().playOnlineSound(items.get(0).getAudio());
                }
                // Only the first containing dialogue is used, even where rectangles overlap.
                break;
            }
        }
    }

    public void onDialoguePlayStop() {
        // Skipped when the helper does not exist yet, for example before onNewCreate.
        if (mFloatImageHelper != null) {
            mFloatImageHelper.onDialogueStop();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image;
    }
}
