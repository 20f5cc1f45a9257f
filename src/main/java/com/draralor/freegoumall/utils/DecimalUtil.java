/*
 * Money arithmetic with BigDecimal on strings, avoiding binary floating-point error.
 */
package com.draralor.freegoumall.utils;

import java.math.BigDecimal;

/**
 * @ClassName: DecimalUtil
 * @Description: 金额精确计算（字符串形式的BigDecimal）。结果去掉末尾的0，如 "25.0" + "3" = "28"
 */
public class DecimalUtil {

    private DecimalUtil() {
    }

    /**
     * 加法
     */
    public static String add(String v1, String v2) {
        // Text that is not a number throws NumberFormatException.
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        // toPlainString keeps whole results plain: "100" + "0" strips to 1E+2, which prints as
        // "100".
        return b1.add(b2).stripTrailingZeros().toPlainString();
    }

    /**
     * 乘法
     */
    public static String multiply(String v1, String v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.multiply(b2).stripTrailingZeros().toPlainString();
    }
}
