/*
 * Covers the view with a translucent dark mask, leaving a centred square of the given side clear
 * and outlining it in white. getCropRect gives that square in the view's coordinates, and onDraw
 * uses the same rectangle.
 */
package com.draralor.freegoumall.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * 裁剪框：在视图中间画一个边长固定的正方形框，框外用半透明黑色遮住
 */
public class RectView extends View {
    /** 裁剪框边长(px) */
    private final int mSideLength;
    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RectView(Context context, int sideLength) {
        super(context);
        mSideLength = sideLength;
        mMaskPaint.setColor(0x99000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2);
    }

    /**
     * 得到裁剪框在本视图（与图片所在容器相同）坐标中的位置
     */
    public Rect getCropRect() {
        // The square is centred from the current size: a 1080 by 1920 view with an 800 px side
        // gives a left of 140 and a top of 560.
        int left = (getWidth() - mSideLength) / 2;
        int top = (getHeight() - mSideLength) / 2;
        return new Rect(left, top, left + mSideLength, top + mSideLength);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect r = getCropRect();
        int w = getWidth();
        int h = getHeight();
        // The mask is four strips: full width above and below, then left and right only between
        // them, so no area is darkened twice.
        canvas.drawRect(0, 0, w, r.top, mMaskPaint);
        canvas.drawRect(0, r.bottom, w, h, mMaskPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, mMaskPaint);
        canvas.drawRect(r.right, r.top, w, r.bottom, mMaskPaint);
        canvas.drawRect(r, mBorderPaint);
    }
}
