package com.draralor.freegoumall.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.freegoumall.R;

/**
 * 底部弹出的选项菜单（仿iOS ActionSheet）
 * <p>
 * Usage: new ActionSheetDialog(ctx), builder(), then addSheetItem for each choice, then show().
 * A tapped item only calls its listener; the listener closes the sheet with dismissDialog().
 * The cancel button closes it as a cancel.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout lLayout_content;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.action_sheet_dialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		// 贴底、占满屏宽
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		return addItem(strItem, color.colorRes, listener);
	}

	/** Shows a title line above the items (hidden while no title is set). */
	ActionSheetDialog setTitle(CharSequence title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Adds one row under the ones already there. Its listener gets the row's index, 0 for the
	 * first row added.
	 */
	ActionSheetDialog addItem(String strItem, int colorRes, final OnSheetItemClickListener listener) {
		final int index = lLayout_content.getChildCount();
		TextView item = (TextView) LayoutInflater.from(context).inflate(
				R.layout.action_sheet, lLayout_content, false);
		item.setText(strItem);
		item.setTextColor(context.getResources().getColor(colorRes));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(index);
				}
			}
		});
		lLayout_content.addView(item);
		return this;
	}

	Dialog getDialog() {
		return dialog;
	}

	public void show() {
		dialog.show();
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue(R.color.base_blue), Red(R.color.red);

		private final int colorRes;

		SheetItemColor(int colorRes) {
			this.colorRes = colorRes;
		}
	}
}
