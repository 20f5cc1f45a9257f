/*
 * Shows a progress dialog built from a custom layout with a spinning ProgressWheel and an optional
 * tip text taken from a string resource. The dialog cannot be cancelled by touching outside it.
 * Views are looked up in onCreate, so the wheel and text exist only once the dialog has been
 * created. The wheel's bar colour alternates on each progress callback.
 */
package com.draralor.freegoumall.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.view.widget.ProgressWheel;

/**
 * 自定义进度条
 * 
 */
public class ProgressBarDialog extends ProgressDialog {
	private Context mContext;
	private ProgressWheel progressWheel;
	private TextView progressText;
	private int mTipRes;
	/**
	 * Toggled on every progress callback to pick the next bar color.
	 */
	private boolean iswheel = false;

	public ProgressBarDialog(Context context) {
		super(context, R.style.DialogStyle);
		this.mContext = context;
		// The tip resource stays 0 here, so no tip text is set.
		setCanceledOnTouchOutside(false);
	}

	public ProgressBarDialog(Context context, int tipRes) {
		super(context, R.style.DialogStyle);
		this.mContext = context;
		this.mTipRes = tipRes;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_bar_dialog);
		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		progressText = (TextView) findViewById(R.id.progress_text);
		progressWheel.setBarColor(mContext.getResources().getColor(
				R.color.swipe_refresh_01));
		progressWheel.setCallback(new ProgressWheel.ProgressCallback() {
			@Override
			public void onProgressUpdate(float progress) {
				// Alternates between the two refresh colors each time the wheel reports progress.
				if (iswheel) {
					progressWheel.setBarColor(mContext.getResources().getColor(
							R.color.swipe_refresh_01));
				} else {
					progressWheel.setBarColor(mContext.getResources().getColor(
							R.color.swipe_refresh_02));
				}
				iswheel = !iswheel;
			}
		});
		// 0 means no tip was given, leaving the layout's own text in place.
		if (mTipRes != 0) {
			progressText.setText(mContext.getString(mTipRes));
		}
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
