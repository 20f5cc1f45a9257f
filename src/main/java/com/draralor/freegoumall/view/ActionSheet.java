package com.draralor.freegoumall.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 底部弹出菜单的静态入口：一个标题、一到两个选项和取消按钮
 * <p>
 * Built on ActionSheetDialog. A tapped option closes the sheet and reports its index (0 for
 * item1Res, 1 for item2Res); cancel or Back closes it and calls cancelListener if given.
 */
public class ActionSheet {

	/**
	 * @param colorRes             text colour of the options
	 * @param titleRes             title string, 0 = no title
	 * @param item1Res             first option string
	 * @param item2Res             second option string, 0 = no second option
	 * @param cancelOnTouchOutside whether a touch outside the sheet closes it
	 */
	public static Dialog showSheet(Context context, int colorRes, int titleRes, int item1Res,
			int item2Res, boolean cancelOnTouchOutside,
			final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		final ActionSheetDialog sheet = new ActionSheetDialog(context).builder();
		sheet.setCancelable(true).setCanceledOnTouchOutside(cancelOnTouchOutside);
		if (titleRes != 0) {
			sheet.setTitle(context.getString(titleRes));
		}
		ActionSheetDialog.OnSheetItemClickListener listener = new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				sheet.dismissDialog();
				if (actionSheetSelected != null) {
					actionSheetSelected.onClick(which);
				}
			}
		};
		sheet.addItem(context.getString(item1Res), colorRes, listener);
		if (item2Res != 0) {
			sheet.addItem(context.getString(item2Res), colorRes, listener);
		}
		Dialog dialog = sheet.getDialog();
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		sheet.show();
		return dialog;
	}

	public interface OnActionSheetSelected {
		void onClick(int which);
	}
}
