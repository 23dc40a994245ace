/*
 * Turns a price string into a double and returns 0 instead of throwing when the text cannot be
 * read.
 */
package com.bridalio.www.common.util;

/**
 * Reads a price text as a number.
 */
public final class PriceParser {

    private PriceParser() {
    }

    /**
     * Null, blank or text that is not a number gives 0.
     */
    public static double parse(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // Trimming first lets padded text such as " 12.5 " parse as 12.5.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
