/*
 * Three modes for console logging: realtime, to a file, or disabled.
 */
package net.zalvovan.crash.impl;

enum ConsoleLogMode {
    REALTIME,
    FILE,
    DISABLE
}
