/*
 * Holds the one shared CrashUploader, created when this holder is first used.
 */
package net.zalvovan.crash.impl;

final class UploaderHolder {

	static final CrashUploader reporter = new CrashUploader();

}
