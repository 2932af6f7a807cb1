/*
 * Holds the single shared reporter, created when this class is first used.
 */
package net.zalvovan.crash.impl;

final class InstanceHolder {
	static final CrashReporterImpl INSTANCE = new CrashReporterImpl((byte) 0);
}
