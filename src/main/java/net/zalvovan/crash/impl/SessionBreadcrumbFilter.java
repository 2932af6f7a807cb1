/*
 * Accepts only file names ending in ".bc", with case-sensitive matching, whatever directory they
 * are listed from.
 */
package net.zalvovan.crash.impl;

import java.io.File;
import java.io.FilenameFilter;

final class SessionBreadcrumbFilter implements FilenameFilter
{
    SessionBreadcrumbFilter(BreadcrumbStore breadcrumbStore)
    {
    }

    @Override
    public final boolean accept(File dir, String fileName)
    {
        return fileName.endsWith(".bc");
    }
}
