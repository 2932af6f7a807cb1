/*
 * Holds the one shared ReportInfo, created when this holder is first used.
 */
package net.zalvovan.crash.impl;

final class ReportInfoHolder {

	static final ReportInfo reportInfo = new ReportInfo((byte)0);

}
