/*
 * Enum with two constants naming previous-session and current-session breadcrumb scopes.
 */
package net.zalvovan.crash.impl;

enum BreadcrumbScope
{
    PREVIOUS_SESSION_BREADCRUMB,
    CURRENT_SESSION_BREADCRUMB,

}
