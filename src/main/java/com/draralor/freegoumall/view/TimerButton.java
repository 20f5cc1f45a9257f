package com.draralor.freegoumall.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取短信验证码的倒计时按钮。setTime开始倒计时并在按钮上显示剩余秒数，
 * 结束后恢复原来的文字并给setAjaxHandler传入的Handler发一条消息。
 */
public class TimerButton extends Button {
    /** 倒计时结束时通知的Handler */
    private Handler mAjaxHandler;
    private final Handler mHandler = new Handler();
    /** 剩余秒数 */
    private int mTime;
    /** 倒计时之前按钮上的文字 */
    private CharSequence mText;
    private boolean mCounting = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTime--;
            if (mTime > 0) {
                setText(mTime + "秒后重新获取");
                mHandler.postDelayed(this, 1000);
            } else {
                mCounting = false;
                setText(mText);
                if (mAjaxHandler != null) {
                    mAjaxHandler.sendEmptyMessage(0);
                }
            }
        }
    };

    public TimerButton(Context context) {
        super(context);
    }

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置倒计时结束时通知的Handler
     */
    public void setAjaxHandler(Handler handler) {
        mAjaxHandler = handler;
    }

    /**
     * 开始倒计时，正在倒计时则重新开始
     *
     * @param time 秒数
     */
    public void setTime(int time) {
        mHandler.removeCallbacks(mTick);
        if (!mCounting) {
            mText = getText();
            mCounting = true;
        }
        mTime = time;
        setText(mTime + "秒后重新获取");
        mHandler.postDelayed(mTick, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mCounting) {
            mHandler.removeCallbacks(mTick);
            mHandler.postDelayed(mTick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
