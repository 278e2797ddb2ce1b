/*
 * Shows an enlarged crop of a tapped dialogue region of the page image in a floating ImageView
 * beside that region. onDialogueAreaClick first checks whether a float is needed, which requires
 * zoom below the limit and a region narrower than 85% of the screen. It then picks a full-width or
 * a 70%-width layout, places it below the region or else above it, and only then crops the bitmap
 * and loads it with Glide. Dialogue coordinates are in the image size reported by DataCenter, and
 * each ratio converts them either to screen pixels of PhotoView's display rect or to the cached
 * bitmap's pixels.
 */
package com.renvenia.clicktoread.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams;

import com.bumptech.glide.Glide;
import com.renvenia.baselib.utils.DimenUtils;
import com.renvenia.clicktoread.data.DataCenter;
import com.renvenia.clicktoread.entity.DialogueInfo;
import com.luck.picture.lib.photoview.PhotoView;

public class FloatImageHelper
{
    /**
     * Screen metrics are read once when the class loads.
     */
    private final static int SCREEN_WIDTH = DimenUtils.getDisplayWidth();
    private final static int SHORT_WIDTH = (int) (SCREEN_WIDTH * 0.7f);
    private final static int VIEW_GAP = DimenUtils.dpToPx(15);
    private final static int BORDER_MARGIN = DimenUtils.dpToPx(10);
    /**
     * Sentinel returned by caculateTopMargin when the image fits neither below nor above the
     * region.
     */
    private final static int UNDEFINED_MARGIN = Integer.MIN_VALUE;

    private final static float RESPONSE_AREA_LIMIT = 0.85f;
    private final static float ZOOM_LIMIT = 1.8f;

    private Context mContext;
    private PhotoView mPhotoView;
    private ImageView mImageView;
    /**
     * Taken from the PhotoView's drawable on the first click, which requires that drawable to be a
     * BitmapDrawable; later clicks reuse it rather than reading the drawable again.
     */
    private Bitmap mBitmap;

    public FloatImageHelper(Context context, PhotoView photoView, ImageView imageView)
    {
        mContext = context;
        mPhotoView = photoView;
        mImageView = imageView;
    }

    public void onDialogueAreaClick(RectF displayRect, DialogueInfo dialogueInfo)
    {
        if(mBitmap == null)
        {
            mBitmap = ((BitmapDrawable) mPhotoView.getDrawable()).getBitmap();
        }

        // Screen pixels per image unit, e.g. an image 1000 wide shown in a rect 1080 pixels wide
        // gives widthRatio 1.08, so a region 400 wide spans 432 screen pixels.
        float widthRatio = (displayRect.right - displayRect.left) / DataCenter.get().getImageWidth();
        float heightRatio = (displayRect.bottom - displayRect.top) / DataCenter.get().getImageHeight();

        if (!isNeedShowFloatImage(widthRatio, dialogueInfo))
        {
            mImageView.setVisibility(View.GONE);
            return;
        }

        // null means no vertical position fits, and the float is hidden instead.
        LayoutParams layoutParams = getLayoutParams(displayRect, widthRatio, heightRatio, dialogueInfo);
        if (layoutParams != null)
        {
            // Cropping and loading happen only after a position is found, so no bitmap is created
            // for a region that cannot be shown.
            updateImage(dialogueInfo);
            mImageView.setLayoutParams(layoutParams);
            mImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            mImageView.setVisibility(View.GONE);
        }
    }

    public void onDialogueStop()
    {
        mImageView.setVisibility(View.GONE);
    }

    private void updateImage(DialogueInfo dialogueInfo)
    {
        Bitmap bitmap = cropRespondAreaBitmap(dialogueInfo);
        Glide.with(mContext).load(bitmap).into(mImageView);
    }

    private Bitmap cropRespondAreaBitmap(DialogueInfo dialogueInfo)
    {
        // Maps dialogue coordinates onto bitmap pixels, e.g. a 500-pixel-wide bitmap for an image
        // width of 1000 gives 0.5, so a left of 200 crops from x 100.
        float widthRatio = (float)mBitmap.getWidth() / DataCenter.get().getImageWidth();
        float heightRatio = (float)mBitmap.getHeight() / DataCenter.get().getImageHeight();
        float startX = dialogueInfo.getLeft() * widthRatio;
        float startY = dialogueInfo.getTop() * heightRatio;
        float cropWidth = (dialogueInfo.getRight() - dialogueInfo.getLeft()) * widthRatio;
        float cropHeight = (dialogueInfo.getBottom() - dialogueInfo.getTop()) * heightRatio;
        // Values are truncated to int, and createBitmap throws if the resulting rectangle extends
        // past the bitmap.
        return Bitmap.createBitmap(mBitmap, (int)startX, (int)startY, (int)cropWidth, (int)cropHeight);
    }

    private boolean isNeedShowFloatImage(float widthRatio, DialogueInfo dialogueInfo)
    {
        // 缩放比例大于1.8则无需显示浮窗图片
        if (mPhotoView.getScale() >= ZOOM_LIMIT)
        {
            return false;
        }

        // 对话区域大于限制则无需显示浮窗图片
        float cropWidth = (dialogueInfo.getRight() - dialogueInfo.getLeft()) * widthRatio;
        // Uses displayed screen pixels, e.g. on a 1080-pixel screen the float is skipped once the
        // region is shown 918 or more pixels wide.
        if (cropWidth >= SCREEN_WIDTH * RESPONSE_AREA_LIMIT)
        {
            return false;
        }

        return true;
    }

    private LayoutParams getLayoutParams(RectF displayRect, float widthRatio, float heightRatio, DialogueInfo dialogueInfo)
    {
        // Regions displayed wider than half the screen get the full-width layout; exactly half or
        // narrower get the 70% layout.
        if (isRespondAreaExceedHalfScreen(widthRatio, dialogueInfo))
        {
            return getFullLayoutParams(displayRect, widthRatio, heightRatio, dialogueInfo);
        }
        else
        {
            return getHalfLayoutParams(displayRect, widthRatio, heightRatio, dialogueInfo);
        }
    }

    private LayoutParams getFullLayoutParams(RectF displayRect, float widthRatio, float heightRatio, DialogueInfo dialogueInfo)
    {
        // Mutates and returns the ImageView's existing ConstraintLayout params, so the view must
        // sit in a ConstraintLayout; on a null return the new width and height stay set but the
        // view is hidden.
        LayoutParams layoutParams = (LayoutParams) mImageView.getLayoutParams();
        // Full width is the screen minus a border margin on each side, with the left and right
        // margins set to that border below.
        layoutParams.width = SCREEN_WIDTH - BORDER_MARGIN * 2;
        layoutParams.height = caculateHeight(dialogueInfo, layoutParams.width);
        int topMargin = caculateTopMargin(displayRect, heightRatio, dialogueInfo, layoutParams.height);
        if (topMargin == UNDEFINED_MARGIN)
        {
            return null;
        }
        layoutParams.setMargins(BORDER_MARGIN, topMargin, BORDER_MARGIN, 0);
        return layoutParams;
    }

    private LayoutParams getHalfLayoutParams(RectF displayRect, float widthRatio, float heightRatio, DialogueInfo dialogueInfo)
    {
        LayoutParams layoutParams = (LayoutParams) mImageView.getLayoutParams();
        layoutParams.width = SHORT_WIDTH;
        layoutParams.height = caculateHeight(dialogueInfo, layoutParams.width);
        int topMargin = caculateTopMargin(displayRect, heightRatio, dialogueInfo, layoutParams.height);
        if (topMargin == UNDEFINED_MARGIN)
        {
            return null;
        }
        int horizontalMargin = caculateHorizontalMargin(displayRect, widthRatio, dialogueInfo);
        // A positive value becomes the right margin, and a negative one, negated, becomes the left
        // margin, so only one side gets a margin.
        if (horizontalMargin > 0)
        {
            layoutParams.setMargins(0, topMargin, horizontalMargin, 0);
        }
        else
        {
            layoutParams.setMargins(-horizontalMargin, topMargin, 0, 0);
        }
        return layoutParams;
    }

    private int caculateHeight(DialogueInfo dialogueInfo, int imageWidth)
    {
        float ratio = (dialogueInfo.getBottom() - dialogueInfo.getTop()) / (dialogueInfo.getRight() - dialogueInfo.getLeft());
        // Padding is taken as twice the larger of the left and start padding and added back after
        // scaling, so only the content area follows the region's height-to-width ratio.
        int paddingWidth = Math.max(mImageView.getPaddingLeft(), mImageView.getPaddingStart()) * 2;
        return (int)((imageWidth - paddingWidth) * ratio + paddingWidth);
    }

    // 图片显示在对话区域下方
    // 优先显示在下方，除非下方放不下
    private int caculateTopMargin(RectF displayRect, float heightRatio, DialogueInfo dialogueInfo, int imageHeight)
    {
        if (isShowBottomEnable(displayRect, heightRatio, dialogueInfo, imageHeight))
        {
            // The top edge sits one gap below the region's screen bottom, e.g. display top 100,
            // region bottom 300 at ratio 1.08 and a 45-pixel gap give 100 + 324 + 45 = 469.
            return (int)(displayRect.top + dialogueInfo.getBottom() * heightRatio + VIEW_GAP);
        }
        else if (isShowTopEnable(displayRect, heightRatio, dialogueInfo, imageHeight))
        {
            // Above: the image's bottom ends one gap above the region's screen top.
            return (int)(displayRect.top + dialogueInfo.getTop() * heightRatio - VIEW_GAP - imageHeight);
        }

        return UNDEFINED_MARGIN;
    }

    private int caculateHorizontalMargin(RectF displayRect, float widthRatio, DialogueInfo dialogueInfo)
    {
        // Screen x of the region's center, from the display rect's left plus the scaled midpoint.
        float center = displayRect.left + (dialogueInfo.getLeft() + dialogueInfo.getRight()) / 2f * widthRatio;
        // Twice the center's offset from the screen middle, positive when the region is left of
        // center, e.g. screen 1080 and center 340 give (540 - 340) × 2 = 400.
        int horizontalMargin = (int)((SCREEN_WIDTH / 2 - center) * 2);
        if(horizontalMargin > 0)
        {
            // Clamped so the short view keeps a border on the far side, e.g. 1080 - 756 - 30 = 294
            // with a 30-pixel border, so 400 becomes 294.
            return Math.min(horizontalMargin, SCREEN_WIDTH - SHORT_WIDTH - BORDER_MARGIN);
        }
        else
        {
            return Math.max(horizontalMargin, -(SCREEN_WIDTH - SHORT_WIDTH) + BORDER_MARGIN);
        }
    }

    private boolean isRespondAreaExceedHalfScreen(float widthRatio, DialogueInfo dialogueInfo)
    {
        float responseAreaCropWidth = (dialogueInfo.getRight() - dialogueInfo.getLeft()) * widthRatio;
        return responseAreaCropWidth > SCREEN_WIDTH / 2 ? true : false;
    }

    private boolean isShowBottomEnable(RectF displayRect, float heightRatio, DialogueInfo dialogueInfo, int imageHeight)
    {
        // The float must end strictly above the PhotoView's bottom edge, gap included.
        return displayRect.top + dialogueInfo.getBottom() * heightRatio + VIEW_GAP + imageHeight < mPhotoView.getBottom();
    }

    private boolean isShowTopEnable(RectF displayRect, float heightRatio, DialogueInfo dialogueInfo, int imageHeight)
    {
        return displayRect.top + dialogueInfo.getTop() * heightRatio - VIEW_GAP - imageHeight > mPhotoView.getTop();
    }
}
