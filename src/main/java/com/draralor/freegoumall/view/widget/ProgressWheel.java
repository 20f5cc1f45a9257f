/*
 * Animates an arc that spins clockwise at a fixed rate while its length swings between a minimum
 * and a maximum, and redraws on every frame. onSizeChanged fixes the circle the arc is drawn on.
 * onDraw advances the angle from elapsed uptime, reports each completed turn to the callback with
 * -1, and requests the next frame.
 */
package com.draralor.freegoumall.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Material风格的转圈进度条：一段长度不断伸缩的圆弧一直旋转。
 * 每转满一圈回调一次ProgressCallback.onProgressUpdate(-1)，可在此换颜色。
 */
public class ProgressWheel extends View {
    /** 每秒转过的角度 */
    private static final float SPIN_SPEED = 230f;
    /** 圆弧伸缩一次的时间 */
    private static final long BAR_CYCLE_TIME = 1500;
    private static final float BAR_MIN_LENGTH = 16f;
    private static final float BAR_MAX_LENGTH = 270f;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();
    private final int mBarWidth;
    private final int mDefaultSize;
    private float mProgress = 0;
    /**
     * Holds -1 until the first draw, which sets it and mLastTime to the current uptime.
     */
    private long mStartTime = -1;
    private long mLastTime;
    private ProgressCallback callback;

    public interface ProgressCallback {
        /**
         * 转满一圈时以-1回调
         */
        void onProgressUpdate(float progress);
    }

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width and default size are given in dp and truncated to whole pixels.
        mBarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        mDefaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        mBarPaint.setColor(0xAA000000);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(mBarWidth);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setBarColor(int barColor) {
        mBarPaint.setColor(barColor);
        invalidate();
    }

    public void setCallback(ProgressCallback progressCallback) {
        callback = progressCallback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mDefaultSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mDefaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        // The stroke is centred on the circle's path, so shrinking the diameter by one stroke
        // width keeps the whole bar inside. A 112 px square with a 6 px bar gives a 106 px circle
        // inset by 3 px.
        float diameter = Math.min(width, height) - mBarWidth;
        float left = getPaddingLeft() + (width - diameter) / 2;
        float top = getPaddingTop() + (height - diameter) / 2;
        mCircleBounds.set(left, top, left + diameter, top + diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (mStartTime < 0) {
            mStartTime = now;
            mLastTime = now;
        }
        // The angle grows with elapsed time rather than frame count: 16 ms adds 16 * 230 / 1000 =
        // 3.68 degrees.
        mProgress += (now - mLastTime) * SPIN_SPEED / 1000f;
        mLastTime = now;
        if (mProgress > 360) {
            // Keeps the angle within 0..360 and marks one full turn.
            mProgress %= 360;
            // 转满一圈
            if (callback != null) {
                callback.onProgressUpdate(-1.0f);
            }
        }
        // The bar grows and shrinks once per cycle.
        double phase = (now - mStartTime) % BAR_CYCLE_TIME * 2 * Math.PI / BAR_CYCLE_TIME;
        // The length follows (1 - cos) / 2, which goes from 0 to 1 and back. That gives 16 degrees
        // at the start of the cycle, 270 at 750 ms, and 16 again at 1500 ms.
        float barLength = BAR_MIN_LENGTH + (BAR_MAX_LENGTH - BAR_MIN_LENGTH) * (float) (1 - Math.cos(phase)) / 2;
        // drawArc measures angles from three o'clock; subtracting 90 makes the spin start at
        // twelve.
        canvas.drawArc(mCircleBounds, mProgress - 90, barLength, false, mBarPaint);
        // Requests another frame, so the wheel keeps animating for as long as the view is drawn.
        invalidate();
    }
}
