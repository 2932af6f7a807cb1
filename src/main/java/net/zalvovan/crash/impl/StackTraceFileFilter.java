/*
 * Accepts files whose names end in ".stacktrace", case-sensitively, in any directory.
 */
package net.zalvovan.crash.impl;

import java.io.File;
import java.io.FilenameFilter;

final class StackTraceFileFilter implements FilenameFilter {
	@Override
	public final boolean accept(File dir, String name) {
		return name.endsWith(".stacktrace");
	}
}
