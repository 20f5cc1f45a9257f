/*
 * Pins the phone, password, identity card and post code checks of InputFormatUtil with one valid
 * case and near misses, plus the masked phone form.
 */
package com.draralor.freegoumall.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules sign-in, sign-up and the address form rest on. */
public class InputFormatUtilTest {

    @Test
    public void phoneNumbersAreMainlandMobilesAndShownMasked() {
        assertTrue(InputFormatUtil.isTelephone("13800138000"));
        // Ten digits, one short; the next two have a leading 2 and a trailing letter.
        assertFalse(InputFormatUtil.isTelephone("1380013800"));
        assertFalse(InputFormatUtil.isTelephone("23800138000"));
        assertFalse(InputFormatUtil.isTelephone("1380013800a"));
        // The first three and last four digits stay, with four stars between.
        assertEquals("138****8000", InputFormatUtil.hideTelephone("13800138000"));
    }

    @Test
    public void passwordsAreSixToSixteenLettersOrDigits() {
        assertTrue(InputFormatUtil.isPwd("demo1234"));
        // Five characters is one under the range and seventeen is one over; a space also fails.
        assertFalse(InputFormatUtil.isPwd("abc12"));
        assertFalse(InputFormatUtil.isPwd("abcdefgh123456789"));
        assertFalse(InputFormatUtil.isPwd("demo 1234"));
    }

    @Test
    public void idCardsNeedTheirCheckDigitAndPostCodesSixDigits() {
        assertTrue(InputFormatUtil.validateIdCard("11010519491231002X"));
        // This differs from the valid number only in its last character.
        assertFalse(InputFormatUtil.validateIdCard("110105194912310021"));
        assertTrue(InputFormatUtil.isPostCode("100000"));
        assertFalse(InputFormatUtil.isPostCode("10000"));
    }
}
