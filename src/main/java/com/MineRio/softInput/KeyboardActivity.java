/*
 * Holds one global switch gating the input dialog's diagnostic logging.
 */
package com.MineRio.softInput;

public class KeyboardActivity
{
    public static boolean loggingEnabled = false;
}
