/*
 * Static input checks for phone numbers, passwords, post codes and 18-digit ID card numbers, plus
 * phone masking and soft-keyboard show and hide through InputMethodManager. Each validator matches
 * the whole string with a regular expression, so a null argument throws NullPointerException.
 */
package com.draralor.freegoumall.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * @ClassName: InputFormatUtil
 * @Description: 输入格式校验与软键盘控制
 */
public class InputFormatUtil {

    /** 身份证前17位的加权因子 */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** 加权和模11后对应的校验码 */
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    private InputFormatUtil() {
    }

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isTelephone(String telephone) {
        return telephone.matches("^1\\d{10}$");
    }

    /**
     * 密码：6-16位字母或数字
     */
    public static boolean isPwd(String pwd) {
        return pwd.matches("^[A-Za-z0-9]{6,16}$");
    }

    /**
     * 邮编：6位数字
     */
    public static boolean isPostCode(String postCode) {
        return postCode.matches("^\\d{6}$");
    }

    /**
     * 18位身份证号：前17位数字，最后一位为校验码（数字或X）
     */
    public static boolean validateIdCard(String idCard) {
        // The pattern rejects bad input before the checksum and guarantees the first 17 chars are
        // digits, so charAt(i) - '0' is 0 to 9.
        if (!idCard.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each digit is multiplied by the weight at the same position and the products are
            // summed.
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        // sum % 11 is an index into ID_CARD_CHECK_CODES; a remainder of 2 means the last char must
        // be 'X'. toUpperCase lets a lowercase 'x' pass.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * 隐藏手机号中间四位，如 138****5678
     */
    public static String hideTelephone(String telephone) {
        // Keeps chars 0 to 2 and everything from index 7 on. For 11 digits that is 3 + "****" + 4;
        // a string under 7 chars throws StringIndexOutOfBoundsException.
        return telephone.substring(0, 3) + "****" + telephone.substring(7);
    }

    /**
     * 隐藏当前获得焦点的控件的软键盘
     */
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // When no view has focus, nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 输入框获取焦点并弹出软键盘。可在非主线程调用（如Timer中），实际操作投递到控件所在线程
     */
    public static void showSoftInput(Context context, final EditText editText) {
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The Runnable runs on the thread that owns the view. Focus comes first because the
        // keyboard attaches to the focused view.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
