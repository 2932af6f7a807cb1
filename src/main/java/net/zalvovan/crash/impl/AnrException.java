package net.zalvovan.crash.impl;

final class AnrException extends Throwable {

    private AnrException(ReportFiles report, AnrException tail)
    {
        super(report.message, tail);
        this.report = report;
    }

    AnrException(ReportFiles report, AnrException tail, byte dummy)
    {
        this(report, tail);
    }
    
    @Override
    public final Throwable fillInStackTrace()
    {
        setStackTrace(report.stackTrace);
        return this;
    }
    
    private ReportFiles report;
}
