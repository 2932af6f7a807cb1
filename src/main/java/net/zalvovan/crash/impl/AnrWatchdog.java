package net.zalvovan.crash.impl;

import android.os.Handler;
import android.os.Looper;

/**
 * A watchdog timer thread that detects when the UI thread has frozen.
 */
final class AnrWatchdog extends Thread {

    private static final AnrListener DEFAULT_LISTENER;
    private static final InterruptionLogger DEFAULT_INTERRUPT_LISTENER;
    
    static 
    {
        DEFAULT_LISTENER = new ThrowingAnrListener();
        DEFAULT_INTERRUPT_LISTENER = new InterruptionLogger();
    }

    // The interval is fixed at 10 seconds; the argument is not used.
    private AnrWatchdog(final int timeoutInMillis)
    {
        anrListener = DEFAULT_LISTENER;
        interruptionListener = DEFAULT_INTERRUPT_LISTENER;
        mainHandler = new Handler(Looper.getMainLooper());
        reportPrefix = "";
        reportingEnabled = false;
        tick = 0;
        ticker = new WatchdogTicker(this);
        timeoutMs = 10000;
    }

    /**
     * Constructs a {@link AnrWatchdog} that checks for ANRs every 10 seconds.
     */
    public AnrWatchdog()
    {
        this(10000);
    }

    /**
     * Sets an interface for when an ANR is detected.
     * If not set, the default behavior is to throw an error and crash the application.
     *
     * @param listener The new {@link AnrListener}
     */
    public final AnrWatchdog setListener(AnrListener listener)
    {
        if (listener == null)
            anrListener = DEFAULT_LISTENER;
        else
            anrListener = listener;
        return this;
    }
    
    @Override
    public final void run()
    {
        setName("|ANR-WatchDog|");

        do
        {
            if (isInterrupted())
                break;
            int lastTick = tick;
            mainHandler.post(ticker);
            try
            {
                Thread.sleep(timeoutMs);
            }
            catch (InterruptedException e)
            {
                interruptionListener.onInterrupted(e);
                return;
            }
            
            if (tick == lastTick)
            {
                AnrError error = reportPrefix != null ? AnrError.collectStackTraces(reportPrefix, false) : AnrError.captureMainThreadTrace();
                anrListener.onAnr(error);
                break;
            }
        }
        while (true);
    }

    // fields
    private AnrListener anrListener;
    private InterruptionLogger interruptionListener;
    private Handler mainHandler;
    private String reportPrefix;
    private boolean reportingEnabled;
    volatile int tick;
    private final Runnable ticker;
    private final int timeoutMs;
}
