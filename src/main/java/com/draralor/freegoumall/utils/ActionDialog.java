/*
 * Wraps a styled Dialog with no title bar, built from a layout holding a title, a description and
 * two buttons. create must run first, because it builds the dialog and looks up the views that
 * showDialog uses. Each showDialog call fills or hides the two texts, relabels the buttons,
 * rebinds their click handlers and shows the dialog. A click reports 0 for confirm or 1 for cancel
 * to the listener, if one is set, then dismisses the dialog.
 */
package com.draralor.freegoumall.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;

/**
 * @ClassName: ActionDialog
 * @FileName： ActionDialog
 * @Description：弹出dialog
 */
public class ActionDialog {
    private Button btConfirm, btCancel;
    private TextView tvTitle, tvDesc;
    private Dialog dialog;
    /**
     * Read when a button is clicked, not when the dialog is shown, so a listener set after
     * showDialog still receives the click.
     */
    private OnDialogButtonClickListener listener;

    /**
     * Returns this so that create and showDialog can be chained. Calling it again replaces the
     * dialog and all four view references.
     */
    public ActionDialog create(Context context) {
        dialog = new Dialog(context, R.style.ThemeIOSDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_window, null);
        dialog.setContentView(view);
        tvTitle = (TextView) view.findViewById(R.id.tv_title_alertdialog);
        tvDesc = (TextView) view.findViewById(R.id.tv_desc_alertdialog);
        btConfirm = (Button) view.findViewById(R.id.bt_one_alertdialog);
        btCancel = (Button) view.findViewById(R.id.bt_two_alertdialog);
        return this;
    }

    public void showDialog(int title, int desc) {
        // 0 stands for no resource here, so the view is hidden instead of being given text.
        if (title == 0) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        if (desc == 0) {
            tvDesc.setVisibility(View.GONE);
        } else {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(desc);
        }
        btCancel.setText(R.string.cancel);
        btConfirm.setText(R.string.confirm);
        btConfirm.setOnClickListener(new MyOnClickEffecListener() {

            @Override
            public void onClickEffe(View v) {
                // The listener is optional; without one the button only dismisses the dialog.
                if (listener != null) {
                    listener.onDialogButtonClick(0);
                }
                // Dismissed after the callback, so the listener runs while the dialog is still on
                // screen.
                dialog.dismiss();
            }
        });
        btCancel.setOnClickListener(new MyOnClickEffecListener() {

            @Override
            public void onClickEffe(View v) {
                if (listener != null) {
                    listener.onDialogButtonClick(1);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showDialog(String title, String desc) {
        // TextUtils.isEmpty is true for both null and the empty string, so either one hides the
        // title.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(desc)) {
            tvDesc.setVisibility(View.GONE);
        } else {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(desc);
        }
        btCancel.setText(R.string.cancel);
        btConfirm.setText(R.string.confirm);
        btConfirm.setOnClickListener(new MyOnClickEffecListener() {

            @Override
            public void onClickEffe(View v) {
                if (listener != null) {
                    listener.onDialogButtonClick(0);
                }
                dialog.dismiss();
            }
        });
        btCancel.setOnClickListener(new MyOnClickEffecListener() {

            @Override
            public void onClickEffe(View v) {
                if (listener != null) {
                    listener.onDialogButtonClick(1);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void setOnDialogButtonClickListener(
            OnDialogButtonClickListener listener) {
        this.listener = listener;
    }

    public interface OnDialogButtonClickListener {
        /**
         * position is 0 for the confirm button and 1 for the cancel button.
         */
        void onDialogButtonClick(int position);
    }
}
