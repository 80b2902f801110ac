/*
 * Enables the main screen's refresh button whenever the recipient field has text and disables it
 * when the field is empty.
 */
package ru.pelberia.wififilesender;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the refresh button enabled exactly while a recipient is filled in, as NotifyCheckTask does.
 */
class RecipientIpWatcher implements TextWatcher {
    final MainActivity activity;

    RecipientIpWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any text at all counts, whether or not it is a valid address; only this callback of the
        // three acts.
        activity.refreshButton.setEnabled(s.length() > 0);
    }
}
