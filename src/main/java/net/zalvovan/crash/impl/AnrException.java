/*
 * A Throwable that carries a ThreadTrace: its message comes from the report, its cause is the next
 * AnrException in a chain, and its stack trace is the report's.
 */
package net.zalvovan.crash.impl;

final class AnrException extends Throwable {

    private AnrException(ThreadTrace report, AnrException tail)
    {
        super(report.message, tail);
        this.report = report;
        // Runs again now that report is set, so the stack trace becomes the report's trace instead
        // of the constructing thread's.
        fillInStackTrace();
    }

    AnrException(ThreadTrace report, AnrException tail, byte dummy)
    {
        this(report, tail);
    }
    
    @Override
    public final Throwable fillInStackTrace()
    {
        // also called by the Throwable constructor, before report is set
        if (report != null)
            setStackTrace(report.stackTrace);
        return this;
    }
    
    private ThreadTrace report;
}
