package net.zalvovan.crash.impl;

import java.util.Comparator;

/**
 * A {@link Thread} {@link Comparator} which orders a specific thread after all others, and otherwise sorts by
 * thread name in reverse order
 */
final class ThreadComparator implements Comparator {
    
    /**
     * @param promotedThread The thread to sort after all others
     */
    ThreadComparator(Thread promotedThread)
    {
        targetThread = promotedThread;
    }
    
    @Override
    public final int compare(Object lhs, Object rhs)
    {
        Thread t0 = (Thread)lhs;
        Thread t1 = (Thread)rhs;

        int retVal = t0 == t1 ? 0 :
            t0 == targetThread ? 1 :
            t1 == targetThread ? -1 :
            ((Comparable)(t1.getName())).compareTo(t0.getName());
        return retVal;
    }

    // fields
    private final Thread targetThread;
}
