/*
 * Pulls resultStatus out of an Alipay result string by plain text search. The field stays null
 * when the input is null, or when the key or its closing brace is missing.
 */
package com.belnedor.sdk.sign;

/** Alipay's result string: resultStatus={9000};memo={...};result={...} */
public class PayResult {

    public String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        String key = "resultStatus={";
        int start = rawResult.indexOf(key);
        if (start < 0) {
            return;
        }
        start += key.length();
        int end = rawResult.indexOf('}', start);
        if (end >= 0) {
            resultStatus = rawResult.substring(start, end);
        }
    }
}
