/*
 * Draws a draggable crop outline over the image of an AppCompatImageView. Each layout that changes
 * size or position resets the four corners to the image's on-screen rectangle, the drawable bounds
 * mapped through the image matrix. That rectangle also becomes the area the corners are confined
 * to. A touch within enableRadius of a corner selects it, later moves place that corner at the
 * clamped touch position and redraw, and touches elsewhere go to normal ImageView handling.
 * Corners move independently, so the outline can be any quadrilateral: getPoints reports the
 * corners and getCropBounds only the confinement rectangle.
 */
package com.renvenia.baselib.custom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.renvenia.baselib.utils.DimenUtils;

/**
 * 裁剪框，可手动调整裁剪坐标
 */
public class CropBoxView extends AppCompatImageView {

    private Context mContext;
    /**
     * Both paints are set in init(); stroke width 2 is in pixels.
     */
    private Paint mLinePaint = new Paint(),mCornerPaint = new Paint();// 连接线
    /**
     * radius is the drawn dot; enableRadius is the larger hit radius around each corner.
     */
    private int radius = DimenUtils.dpToPx(8);
    private int enableRadius = DimenUtils.dpToPx(30);
    /**
     * Set on ACTION_DOWN and kept through MOVE and UP, so a drag keeps moving the corner it
     * started on.
     */
    private int touchPointDesc;

    private static final int POINT_NONE = -1;
    private static final int POINT_TOP_LEFT = 1;// 左上角点
    private static final int POINT_TOP_RIGHT = 2;// 右上角点
    private static final int POINT_BOTTOM_LEFT = 3;// 左下角点
    private static final int POINT_BOTTOM_RIGHT = 4;// 右下角点

    /**
     * In view coordinates; serves both as the reset source and as the clamp area for dragged
     * corners.
     */
    private RectF cropBounds = new RectF(); // getBounds方法得到图片真实边界值
    /**
     * Null until resetBounds or setCropBounds runs, and onDraw dereferences them, so one of those
     * must run before the first draw.
     */
    private PointF topLeft, topRight, bottomLeft, bottomRight; // 四个顶点

    public CropBoxView(@NonNull Context context) {
        this(context,null);
    }

    public CropBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CropBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init(){
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.GREEN);

        mCornerPaint.setStrokeWidth(2);
        mCornerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCornerPaint.setAntiAlias(true);
        mCornerPaint.setColor(Color.GREEN);
    }

    /**
     * 重新布局ImageView后, 更新角点状态
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only a new size or position resets the corners to the image bounds; other layout passes
        // keep the positions the user has dragged.
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            resetBounds();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBorder(canvas);
        drawCorner(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean  isHandler= true;

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Selects the first corner whose hit circle contains the touch, or POINT_NONE when
                // more than one pointer is down.
                touchPointDesc = event.getPointerCount() > 1 ? POINT_NONE : getTouchPointDesc(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // UP also updates, so the release position is the corner's final position.
                if (touchPointDesc != POINT_NONE){
                    updateTouchPoint(event.getX(), event.getY());
                    invalidate();
                }
                break;
        }

        // Corner drags return true to keep receiving the gesture; otherwise ImageView decides.
        if (touchPointDesc == POINT_NONE){
            isHandler = super.onTouchEvent(event);
        }

        return isHandler;
    }

    /**
     * 重置四个角点状态
     */
    public void resetBounds() {
        // With no drawable all four corners collapse to (0,0).
        cropBounds = getBounds();

        topLeft = new PointF(cropBounds.left, cropBounds.top);
        topRight = new PointF(cropBounds.right, cropBounds.top);
        bottomLeft = new PointF(cropBounds.left, cropBounds.bottom);
        bottomRight = new PointF(cropBounds.right, cropBounds.bottom);
    }

    /**
     * 设置初始裁剪框范围
     */
    public void setCropBounds(RectF rectF) {
        // Corners are moved only while the bounds are still the empty rect at the origin (before
        // the first layout, or no drawable yet); later calls only change the area corners are
        // clamped to.
        if (cropBounds.right == 0 && cropBounds.bottom == 0){
            cropBounds.set(rectF.left, rectF.top, rectF.right, rectF.bottom);

            topLeft = new PointF(cropBounds.left, cropBounds.top);
            topRight = new PointF(cropBounds.right, cropBounds.top);
            bottomLeft = new PointF(cropBounds.left, cropBounds.bottom);
            bottomRight = new PointF(cropBounds.right, cropBounds.bottom);

            invalidate();
        }else {
            cropBounds.set(rectF.left, rectF.top, rectF.right, rectF.bottom);
        }
    }

    /**
     * 获取裁剪坐标
     */
    public RectF getCropBounds(){
        // A copy, so callers can't change the clamp area through it.
        RectF rectF = new RectF();
        rectF.set(cropBounds);
        return rectF;
    }

    public PointF[] getPoints(){
        // The array holds the live PointF objects in the order top-left, top-right, bottom-left,
        // bottom-right, so changing them moves the drawn corners.
        return new PointF[]{topLeft, topRight, bottomLeft, bottomRight};
    }

    /**
     * 绘制边框
     */
    private void drawBorder(@NonNull Canvas canvas){
        canvas.drawLine(topLeft.x, topLeft.y, topRight.x, topRight.y, mLinePaint);
        canvas.drawLine(bottomLeft.x, bottomLeft.y, bottomRight.x, bottomRight.y, mLinePaint);
        canvas.drawLine(topLeft.x, topLeft.y, bottomLeft.x, bottomLeft.y, mLinePaint);
        canvas.drawLine(topRight.x, topRight.y, bottomRight.x, bottomRight.y, mLinePaint);
    }

    /**
     * 绘制四个角点
     */
    private void drawCorner(@NonNull Canvas canvas){
        canvas.drawCircle(topLeft.x, topLeft.y, radius, mCornerPaint);
        canvas.drawCircle(topRight.x, topRight.y, radius, mCornerPaint);
        canvas.drawCircle(bottomLeft.x, bottomLeft.y, radius, mCornerPaint);
        canvas.drawCircle(bottomRight.x, bottomRight.y, radius, mCornerPaint);
    }

    /**
     * 更新移动的点位坐标
     */
    private void updateTouchPoint(float x, float y){
        float newX = getXThreshold(x);
        float newY = getYThreshold(y);

        switch (touchPointDesc) {
            case POINT_TOP_LEFT:
                topLeft.x = newX;
                topLeft.y = newY;
                break;
            case POINT_TOP_RIGHT:
                topRight.x = newX;
                topRight.y = newY;
                break;
            case POINT_BOTTOM_LEFT:
                bottomLeft.x = newX;
                bottomLeft.y = newY;
                break;
            case POINT_BOTTOM_RIGHT:
                bottomRight.x = newX;
                bottomRight.y = newY;
                break;
        }
    }

    /**
     * 获取x轴触碰范围
     */
    private float getXThreshold(float x) {
        // Clamps x to [max(0,left), min(right,width)]. For example, with left 20, right 300 and
        // width 280, x=350 becomes 280 and x=-5 becomes 20.
        x = Math.min(x, Math.min(cropBounds.right, getWidth()));

        return Math.max(0, Math.max(cropBounds.left, x));
    }

    /**
     * 获取y轴触碰范围
     */
    private float getYThreshold(float y) {
        y = Math.min(y, Math.min(cropBounds.bottom, getHeight()));

        return Math.max(0, Math.max(cropBounds.top, y));
    }

    /**
     * 判断触碰点属于哪一个角的(左上、右上、左下、右下)
     */
    private int getTouchPointDesc(float x, float y){
        // When hit circles overlap, the checks' order decides: top-left wins, then top-right,
        // bottom-left, bottom-right.
        if (isPointEnableArea(topLeft, x, y)){
            return POINT_TOP_LEFT;
        }else if (isPointEnableArea(topRight, x, y)){
            return POINT_TOP_RIGHT;
        }else if (isPointEnableArea(bottomLeft, x, y)){
            return POINT_BOTTOM_LEFT;
        }else if (isPointEnableArea(bottomRight, x, y)){
            return POINT_BOTTOM_RIGHT;
        }else {
            return POINT_NONE;
        }
    }

    /**
     * 判断点击的坐标是否在角点的可触碰范围内
     */
    private boolean isPointEnableArea(PointF pointF, float x, float y){
        // Compares squared distances. For example, with an enableRadius of 30, a touch 20 px right
        // and 20 px below the corner gives 800 < 900, which is a hit.
        return Math.pow(pointF.x - x, 2) + Math.pow(pointF.y - y, 2) < Math.pow(enableRadius, 2);
    }

    /**
     * 获取图片边界
     */
    private RectF getBounds(){
        RectF cropRect = new RectF();
        Drawable drawable = getDrawable();
        Matrix matrix = getImageMatrix();

        // Without a drawable the rect stays empty at the origin, which lets setCropBounds' first
        // branch place the corners.
        if (drawable != null){
            cropRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(cropRect);
        }

        return cropRect;
    }
}
