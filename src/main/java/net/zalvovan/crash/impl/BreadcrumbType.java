/*
 * Kinds of breadcrumb, each with the integer code that BreadcrumbStore writes into a breadcrumb's
 * "type" field.
 */
package net.zalvovan.crash.impl;

enum BreadcrumbType {
    BREADCRUMB_USER_DEFINED(1),
    BREADCRUMB_HANDLED_EXCEPTION(2),
    BREADCRUMB_NETWORK_EVENT(3),
    BREADCRUMB_SYSTEM_EVENT(4),
    BREADCRUMB_CRASH(5);
    
    private BreadcrumbType(int value)
    {
        this.value = value;
    }
    
    // getters
    public final int getValue()
    {
        return value;
    }

    // fields
    private int value;
}
