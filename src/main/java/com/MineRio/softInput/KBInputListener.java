/*
 * Receives dialog text edits as a TextWatcher, plus one completion signal.
 */
package com.MineRio.softInput;

import android.text.TextWatcher;

public interface KBInputListener extends TextWatcher
{
    void onTextCompleted(boolean iWasActionButtonPressed);
}
