/*
 * Parses the map returned by an Alipay authorization into three strings. A null map leaves all
 * fields null; an empty result, or one without result_code or auth_code, leaves the codes null.
 */
package com.cyrotro.ecp.fuctions.login.entity;

import android.text.TextUtils;

import java.util.Map;

/**
 * The result of an Alipay authorization (AuthTask.authV2): the map holds resultStatus and result;
 * result is a query string such as "success=true&result_code=200&auth_code=..".
 * With removeBrackets, quotes or braces around each value of result are dropped.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Each pair splits at its first '=' only, so a value may contain '='; pairs without '='
        // are skipped, and a repeated key keeps its last value.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (removeBrackets) {
                value = removeBrackets(value);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    /**
     * Strips at most one leading and one trailing quote or brace, each side on its own: {abc}
     * gives abc, "abc gives abc, and {"abc"} gives "abc".
     */
    private String removeBrackets(String value) {
        if (value.startsWith("\"") || value.startsWith("{")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"") || value.endsWith("}")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
