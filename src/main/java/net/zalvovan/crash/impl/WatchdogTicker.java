package net.zalvovan.crash.impl;

/**
 * A {@link Runnable} that increments the watchdog's tick, wrapping at 10
 */
final class WatchdogTicker implements Runnable {

    WatchdogTicker(AnrWatchdog watchdog)
    {
        this.watchdog = watchdog;
    }

    @Override
    public final void run()
    {
        watchdog.tick = (watchdog.tick + 1) % 10;
    }
    
    // fields
    private AnrWatchdog watchdog;
}
