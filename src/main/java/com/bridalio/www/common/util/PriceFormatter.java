/*
 * Formats money text with BigDecimal, masks phone numbers, and checks required inputs, showing a
 * toast when one is blank.
 */
package com.bridalio.www.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Text helpers for money, phone numbers and required inputs.
 */
public final class PriceFormatter {

    private PriceFormatter() {
    }

    /**
     * Rounds a number text to at most two decimals and drops trailing zeros: "12.50" gives
     * "12.5", "3.00" gives "3", "0.005" gives "0.01". Null or blank gives "0"; text that is not a
     * number comes back trimmed but otherwise unchanged.
     */
    public static String format(String value) {
        if (value == null || value.trim().length() == 0) {
            return "0";
        }
        String text = value.trim();
        try {
            // setScale runs before the zero test, so "-0.001" and "0.00" both round to zero and
            // give "0".
            BigDecimal number = new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
            if (number.signum() == 0) {
                return "0";
            }
            // toPlainString turns "100.00" into "100", where toString would show "1E+2" once the
            // zeros are stripped.
            return number.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return text;
        }
    }

    /**
     * Hides the middle four digits of an 11-digit phone number: "13812341234" gives
     * "138****1234". Any other length is returned as it is.
     */
    public static String formatPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * True when the value is null, empty or only spaces; the string resource is then toasted.
     */
    public static boolean isEmptyInput(Context context, String value, int stringRes) {
        // The null check comes before trim, so a null value counts as empty instead of throwing.
        if (value == null || TextUtils.isEmpty(value.trim())) {
            ToastUtil.show(context, stringRes);
            return true;
        }
        return false;
    }
}
