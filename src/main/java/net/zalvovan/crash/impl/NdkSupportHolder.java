/*
 * Holds the one shared CrashReportNDKSupport, created when this holder is first used.
 */
package net.zalvovan.crash.impl;

final class NdkSupportHolder {

	static final CrashReportNDKSupport ndkSupport = new CrashReportNDKSupport();

}
