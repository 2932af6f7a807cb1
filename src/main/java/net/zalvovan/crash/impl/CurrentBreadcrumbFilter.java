/*
 * Directory-listing filter that accepts only file names ending in ".bc", whatever the directory.
 */
package net.zalvovan.crash.impl;

import java.io.File;
import java.io.FilenameFilter;

final class CurrentBreadcrumbFilter implements FilenameFilter
{
    CurrentBreadcrumbFilter(BreadcrumbStore breadcrumbStore)
    {
    }

    @Override
    public final boolean accept(File dir, String fileName)
    {
        return fileName.endsWith(".bc");
    }
}
