/*
 * Splits a raw payment result made of key={value} fields joined by ';' into resultStatus, result
 * and memo. A null input leaves all three null, and so does any key that is absent; unknown keys
 * are skipped.
 */
package com.xy.core.server.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，解析 "resultStatus={...};result={...};memo={...}"
 */
public class PayResult {
    /**
     * The lazy value ends only at a '}' followed by ';key={' or by the end of input, so braces
     * inside a value survive: in result={{"a":1}} the value is {"a":1}. DOTALL lets values span
     * lines.
     */
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher matcher = FIELD.matcher(rawResult);
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            } else if ("memo".equals(key)) {
                memo = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
