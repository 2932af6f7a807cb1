/*
 * Orders breadcrumb file names by the integer between their first and second dots. Sorting with it
 * gives ascending sequence order, not string order.
 */
package net.zalvovan.crash.impl;

import java.util.Comparator;

final class BreadcrumbNameComparator implements Comparator
{

    BreadcrumbNameComparator(BreadcrumbStore breadcrumbStore)
    {
    }

    @Override
    public final int compare(Object a, Object b)
    {
        return compareSequenceNumbers((String)a, (String)b);
    }

    // Compares the numeric part between the first and second dot of "<session>.<seq>.bc"
    private static int compareSequenceNumbers(String a, String b)
    {
        try
        {
            String as[] = a.split("\\.");
            String bs[] = b.split("\\.");
            int index = 1;
            a = as[index];
            index = 1;
            b = bs[index];

            // For example, "s.2.bc" against "s.10.bc" gives 2 - 10 = -8, so 2 sorts before 10.
            return Integer.parseInt(a) - Integer.parseInt(b);
        } catch (Exception exception)
        {
            // A name with no dot, or whose middle part is not an integer, compares as equal to
            // anything.
            return 0;
        }
    }
}
