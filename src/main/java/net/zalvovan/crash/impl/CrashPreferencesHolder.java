/*
 * Holds the single CrashPreferences, created when this holder first loads.
 */
package net.zalvovan.crash.impl;

final class CrashPreferencesHolder {

    static final CrashPreferences instance = new CrashPreferences();
}
