/*
 * Reformats the field after every edit by keeping only the digits and putting "-" before the 4th
 * and the 8th digit.
 */
package com.talvovio.android.ui.user;

import android.text.Editable;

import com.talvovio.android.utils.EditTextWatcher;

/**
 * Writes the typed mobile number as 3-4-4 digits with "-" between, e.g. "138-1234-5678". Readers
 * strip the "-" again before use.
 */
public class OnTelInputTextWatcher extends EditTextWatcher {
    /**
     * Set while this watcher rewrites the text, because s.replace calls afterTextChanged again.
     */
    boolean isFormatting = false;

    @Override
    public void afterTextChanged(Editable s) {
        if (isFormatting) {
            return;
        }
        String tel = s.toString().replaceAll("[^0-9]", "");
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < tel.length(); i++) {
            if (i == 3 || i == 7) {
                res.append('-');
            }
            res.append(tel.charAt(i));
        }
        // Replacing only when the text differs ends that loop: "13812" becomes "138-12", and the
        // second pass finds it equal.
        if (!res.toString().equals(s.toString())) {
            isFormatting = true;
            s.replace(0, s.length(), res);
            isFormatting = false;
        }
    }
}
