/*
 * Accepts file names ending in ".bc", the same test CurrentBreadcrumbFilter applies.
 */
package net.zalvovan.crash.impl;

import java.io.File;
import java.io.FilenameFilter;

final class LastBreadcrumbFilter implements FilenameFilter
{
    LastBreadcrumbFilter(BreadcrumbStore breadcrumbStore)
    {
    }

    @Override
    public final boolean accept(File dir, String fileName)
    {
        return fileName.endsWith(".bc");
    }
}
