/*
 * Reformats a phone field's whole text after each edit. Digits are extracted, cut to ten and
 * rebuilt into the masked form; the text is replaced only when it differs, and the cursor is moved
 * to the end. The formatting flag stops the replace from re-entering afterTextChanged.
 */
package com.zenrelio.keyboard.app.main.store.promo;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Masks a Turkish phone number typed after the "+90" country code: its ten digits are shown as
 * "(5XX) XXX XXXX", fourteen characters once complete. Anything but digits is dropped, and so are digits past ten.
 */
public class PhoneTextWatcher implements TextWatcher {

    private static final int DIGITS = 10;

    /**
     * Held weakly so that the watcher does not keep the EditText alive. It is used only to move
     * the cursor.
     */
    private final WeakReference<EditText> inputReference;
    private boolean formatting;

    public PhoneTextWatcher(WeakReference<EditText> inputReference) {
        this.inputReference = inputReference;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > DIGITS) {
            digits = digits.substring(0, DIGITS);
        }
        String formatted = format(digits);
        // Stops once the text already has the masked form, which ends the cycle that the replace
        // would otherwise start.
        if (formatted.contentEquals(s)) {
            return;
        }
        formatting = true;
        s.replace(0, s.length(), formatted);
        formatting = false;
        EditText input = inputReference.get();
        if (input != null) {
            // After a full replace, the cursor is put at the end. An edit in the middle therefore
            // also sends the cursor to the end.
            input.setSelection(input.getText().length());
        }
    }

    private static String format(String digits) {
        int length = digits.length();
        if (length == 0) {
            return "";
        }
        // For example, "5321234567" gives "(532) 123 4567" and "5321" gives "(532) 1". A closing
        // parenthesis is only added once a fourth digit exists.
        StringBuilder builder = new StringBuilder("(");
        builder.append(digits, 0, Math.min(length, 3));
        if (length > 3) {
            builder.append(") ").append(digits, 3, Math.min(length, 6));
        }
        if (length > 6) {
            builder.append(' ').append(digits, 6, length);
        }
        return builder.toString();
    }
}
