package com.draralor.freegoumall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的根布局
 * <p>
 * The window must resize for the keyboard (windowSoftInputMode adjustResize): the layout then
 * gets shorter when the keyboard opens (state -3) and taller again when it closes (state -2).
 */
public class KeyboardLayout extends RelativeLayout {
	/** 软键盘弹出 */
	private static final int KEYBOARD_STATE_SHOW = -3;
	/** 软键盘收起 */
	private static final int KEYBOARD_STATE_HIDE = -2;
	private onKybdsChangeListener mListener;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldh == 0 || h == oldh || mListener == null) {
			return;
		}
		final int state = h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE;
		// Posted: the listener changes views, which must not happen in the middle of a layout.
		post(new Runnable() {
			@Override
			public void run() {
				mListener.onKeyBoardStateChange(state);
			}
		});
	}

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}
}
