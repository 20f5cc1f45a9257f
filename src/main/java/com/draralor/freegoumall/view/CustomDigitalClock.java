package com.draralor.freegoumall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时文字：显示距结束时间还剩的分钟数或秒数（两位）
 * <p>
 * setEndTime(endMillis, mode): mode 0 shows the whole minutes left and ends (timeEnd) when less
 * than a minute is left; mode 1 shows the seconds of the current minute and ends when the end
 * time is reached. remainFiveMinutes is called once when five minutes or less are left.
 * The text updates every second until the clock ends; the first update runs right after
 * setEndTime returns.
 */
public class CustomDigitalClock extends TextView {
	private long mEndTime;
	private int mMode;
	private boolean mFiveMinutesTold;
	private boolean mTicking;
	private ClockListener mClockListener;

	private final Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClockListener(ClockListener listener) {
		mClockListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mTicking) {
			removeCallbacks(mTicker);
			post(mTicker);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mTicker);
		super.onDetachedFromWindow();
	}

	/**
	 * @param endTime 结束时间（毫秒）
	 * @param mode    0 分钟，1 秒
	 */
	public void setEndTime(long endTime, int mode) {
		mEndTime = endTime;
		mMode = mode;
		mFiveMinutesTold = false;
		mTicking = true;
		removeCallbacks(mTicker);
		// First tick posted, so a listener set right after this call hears it.
		post(mTicker);
	}

	private void tick() {
		long left = mEndTime - System.currentTimeMillis();
		long seconds = left > 0 ? (left + 999) / 1000 : 0;
		long value = mMode == 0 ? seconds / 60 : seconds % 60;
		setText(value < 10 ? "0" + value : String.valueOf(value));
		if (!mFiveMinutesTold && seconds <= 5 * 60) {
			mFiveMinutesTold = true;
			if (mClockListener != null) {
				mClockListener.remainFiveMinutes();
			}
		}
		boolean ended = mMode == 0 ? value == 0 : seconds == 0;
		if (ended) {
			mTicking = false;
			if (mClockListener != null) {
				mClockListener.timeEnd();
			}
		} else {
			// next tick when the shown second changes
			long delay = left % 1000;
			postDelayed(mTicker, delay == 0 ? 1000 : delay);
		}
	}

	public interface ClockListener {
		void remainFiveMinutes();

		void timeEnd();
	}
}
