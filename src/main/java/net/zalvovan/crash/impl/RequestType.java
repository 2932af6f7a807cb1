/*
 * Three kinds of request; the constants carry no data.
 */
package net.zalvovan.crash.impl;

public enum RequestType {
	TYPE_GMC2,
	TYPE_CRASH_REPORT,
	TYPE_CONSOLE_LOG;
}
