/*
 * Pairs an integer result code with a message; code 0 counts as success.
 */
package net.zalvovan.crash.impl;

final class ErrorResult {
    
    public ErrorResult(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    @Override
    public final String toString()
    {
        String s = null;
        // Domain is printed as null, and the code is in hex, so code 255 prints as Code=ff.
        return "Result{" + "Domain=" + s + ", Code=" + Integer.toHexString(code) + ", Message=" + message + "}";
    }
    
    public final int getCode()
    {
        return code;
    }

    public final boolean isSuccess()
    {
        return code == 0;
    }

    // fields
    private int code;
    private String message;
}
