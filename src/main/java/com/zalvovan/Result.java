/*
 * Holds an API outcome: every public constructor funnels into the private four-argument one,
 * filling domain with DOMAIN unless given and detailCode with 0 unless given. Fields have no
 * setters, so a Result does not change after construction; isSuccess looks only at code, so code 0
 * with any detailCode counts as success.
 */
package com.zalvovan;

/**
 * Result of an API call: code 0 is success, detailCode and message tell why a call failed.
 */
public class Result {
    private static final String DOMAIN = "ZalvovanS";

    private String domain;
    private int code;
    private int detailCode;
    private String message;

    public Result(int code, String message) {
        this(DOMAIN, code, 0, message);
    }

    public Result(int code, int detailCode, String message) {
        this(DOMAIN, code, detailCode, message);
    }

    /**
     * Same as the constructor above, with the last two arguments swapped.
     */
    public Result(int code, String message, int detailCode) {
        this(DOMAIN, code, detailCode, message);
    }

    public Result(String domain, int code, String message) {
        this(domain, code, 0, message);
    }

    private Result(String domain, int code, int detailCode, String message) {
        this.domain = domain;
        this.code = code;
        this.detailCode = detailCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Result{Domain=" + domain + ", Code=" + code + ", DetailCode=" + detailCode + ", Message=" + message + "}";
    }
}
