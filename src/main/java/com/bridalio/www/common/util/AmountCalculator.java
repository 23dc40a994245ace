/*
 * Formats a timestamp, converts a distance in meters to kilometers, and subtracts a balance from
 * an amount to pay. The numbers go through BigDecimal, so decimal amounts are never rounded
 * through binary floats.
 */
package com.bridalio.www.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times, distances and amounts turned into text.
 */
public final class AmountCalculator {

    private AmountCalculator() {
    }

    /**
     * Epoch milliseconds as local "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long epochMs) {
        // A new SimpleDateFormat is made per call because its instances hold mutable state that
        // threads must not share. The device's default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(epochMs));
    }

    /**
     * A distance in meters as kilometers with two decimals: "1530" gives "1.53". The seller row
     * passes the result to PriceFormatter.format, which drops trailing zeros. Null or blank gives
     * "0"; text that is not a number comes back unchanged.
     */
    public static String format(String distanceMeters) {
        if (distanceMeters == null || distanceMeters.trim().length() == 0) {
            return "0";
        }
        try {
            // Rounds HALF_UP at two places: "1535" gives "1.54" and "4" gives "0.00".
            return new BigDecimal(distanceMeters.trim())
                    .divide(new BigDecimal(1000), 2, RoundingMode.HALF_UP)
                    .toPlainString();
        } catch (NumberFormatException e) {
            return distanceMeters;
        }
    }

    /**
     * What is left to pay after the balance: paymoney minus balance, as money text
     * ("25.5" and "10" give "15.5"). A missing amount counts as 0.
     */
    public static String calculate(String paymoney, String balance) {
        // A balance above the amount gives a negative result: "10" and "25.5" give "-15.5".
        BigDecimal rest = toNumber(paymoney).subtract(toNumber(balance));
        return PriceFormatter.format(rest.toPlainString());
    }

    private static BigDecimal toNumber(String value) {
        if (value == null || value.trim().length() == 0) {
            return BigDecimal.ZERO;
        }
        // Unlike format, this does not catch non-numeric text, so the NumberFormatException
        // reaches the caller.
        return new BigDecimal(value.trim());
    }
}
