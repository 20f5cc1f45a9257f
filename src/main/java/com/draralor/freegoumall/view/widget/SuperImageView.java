/*
 * Shows its drawable through mMatrix and edits that matrix from touches. One finger translates the
 * image, two fingers scale and rotate it about their midpoint, and lifting one of two fingers
 * snaps the rotation to a quarter turn. mRotation holds the total rotation applied so far, so it
 * must change together with every rotation of mMatrix. fitImage resets both whenever the drawable
 * or the view size changes, and getMatrixRect and getImageRotation expose the resulting placement.
 */
package com.draralor.freegoumall.view.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可用手势移动、缩放、旋转图片的ImageView（裁剪页用）。
 * 单指拖动；双指缩放并旋转，手指抬起后旋转角度对齐到最近的90度。
 */
public class SuperImageView extends ImageView {
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private final Matrix mMatrix = new Matrix();
    private int mMode = MODE_NONE;
    private float mLastX;
    private float mLastY;
    private float mLastDistance;
    private double mLastAngle;
    /** 图片当前旋转的弧度，顺时针为正 */
    private double mRotation = 0;

    public SuperImageView(Context context) {
        this(context, null);
    }

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes ImageView draw with the matrix set by setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * 图片旋转的弧度，顺时针为正，与Matrix.postRotate方向相同
     */
    public double getImageRotation() {
        return mRotation;
    }

    /**
     * 图片当前在本视图坐标中所占的矩形（旋转后取外接矩形）
     */
    public RectF getMatrixRect() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // mapRect yields the axis-aligned bounds of the transformed image, so a rotated image
            // gives a larger box. With no drawable the rectangle stays empty.
            mMatrix.mapRect(rect);
        }
        return rect;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * 把图片缩放到完整显示在视图中并居中，旋转清零
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // Also skips the call made from ImageView's constructor, before mMatrix exists.
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Drawables without an intrinsic size are left untransformed.
        if (dw <= 0 || dh <= 0) {
            return;
        }
        // Fits the image inside the view while keeping its aspect ratio. A 2000 by 1000 image in a
        // 1000 by 1000 view gets scale 0.5, and the 1000 by 500 result is moved down 250 px to
        // centre it.
        float scale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
        mRotation = 0;
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mMode = MODE_DRAG;
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // Only the second finger starts zoom mode; a third finger changes nothing.
            if (event.getPointerCount() == 2) {
                mMode = MODE_ZOOM;
                mLastDistance = distance(event);
                mLastAngle = angle(event);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mMode == MODE_DRAG) {
                // Moves the image by the change since the last event; getX() reads the first
                // pointer.
                mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                mLastX = event.getX();
                mLastY = event.getY();
                setImageMatrix(mMatrix);
            } else if (mMode == MODE_ZOOM && event.getPointerCount() >= 2) {
                // The first two pointers drive both scaling and rotation, and their midpoint is
                // the pivot for both.
                float midX = (event.getX(0) + event.getX(1)) / 2;
                float midY = (event.getY(0) + event.getY(1)) / 2;
                float dist = distance(event);
                double angle = angle(event);
                double delta = angle - mLastAngle;
                // atan2 jumps by 2π when the fingers cross the negative x axis.
                if (delta > Math.PI) {
                    delta -= 2 * Math.PI;
                } else if (delta < -Math.PI) {
                    delta += 2 * Math.PI;
                }
                // Avoids dividing by zero when the two fingers started at the same point.
                if (mLastDistance > 0) {
                    mMatrix.postScale(dist / mLastDistance, dist / mLastDistance, midX, midY);
                }
                mMatrix.postRotate((float) Math.toDegrees(delta), midX, midY);
                // Kept in step with the matrix, so snapRotation knows how far the image is from a
                // quarter turn.
                mRotation += delta;
                mLastDistance = dist;
                mLastAngle = angle;
                setImageMatrix(mMatrix);
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            if (mMode == MODE_ZOOM) {
                // Snaps the rotation, then drops to no mode, so the finger still down does not
                // drag until a new gesture begins.
                snapRotation();
            }
            mMode = MODE_NONE;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mMode = MODE_NONE;
            break;
        }
        // Always consumes the gesture, so later move and pointer events keep reaching this view.
        return true;
    }

    /**
     * 把旋转角度对齐到最近的90度，绕图片中心旋转
     */
    private void snapRotation() {
        double quarter = Math.PI / 2;
        // Rounds to the nearest quarter turn. For 1.0 rad, floor(1.785 / 1.571) = 1, so the target
        // is π/2 and the image turns a further 0.571 rad.
        double target = Math.floor((mRotation + quarter / 2) / quarter) * quarter;
        RectF rect = getMatrixRect();
        // The centre of the bounding box is the image's centre, so rotating about it keeps the
        // image in place.
        mMatrix.postRotate((float) Math.toDegrees(target - mRotation), rect.centerX(), rect.centerY());
        mRotation = target;
        setImageMatrix(mMatrix);
    }

    private float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private double angle(MotionEvent event) {
        // Angle of the line from the first finger to the second, in the range -π..π.
        return Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
    }
}
