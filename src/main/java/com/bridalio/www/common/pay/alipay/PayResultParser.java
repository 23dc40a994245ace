/*
 * Parses once, in the constructor. A null text, or a text without the key, gives a null code.
 */
package com.bridalio.www.common.pay.alipay;

/**
 * Reads the text the Alipay client returns, "resultStatus={9000};memo={...};result={...}".
 * "9000" means paid.
 */
public class PayResultParser {

    private String resultCode;

    public PayResultParser(String raw) {
        resultCode = valueOf(raw, "resultStatus");
    }

    public String getResultCode() {
        return resultCode;
    }

    /**
     * The text between "key={" and the next "}", or null when the key is absent.
     */
    private static String valueOf(String raw, String key) {
        if (raw == null) {
            return null;
        }
        String start = key + "={";
        int from = raw.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        // For "resultStatus={9000};memo={}", the value starts after "resultStatus={" and ends at
        // the first "}", giving "9000". With no closing brace, the rest of the text is taken.
        int to = raw.indexOf('}', from);
        return to < 0 ? raw.substring(from) : raw.substring(from, to);
    }
}
