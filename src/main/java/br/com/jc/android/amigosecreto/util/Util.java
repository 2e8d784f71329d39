/*
 * Static helpers for form input: regex checks for e-mail and for day/month/year dates, a
 * blank-text test, a TextWatcher that re-lays typed digits into a mask, and conversions between
 * year-first dates and day-first dates. The date pattern checks only digit ranges, day 01–31 and
 * month 01–12, so 31/02/2020 still matches.
 */
package br.com.jc.android.amigosecreto.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

public class Util {

    /**
     * Matching ignores case. The part after the last dot needs at least two letters, so a domain
     * ending in a one-letter part fails.
     */
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);

    /**
     * dd/MM/yyyy
     */
    public static final Pattern VALID_DATE_REGEX =
            Pattern.compile("^(0[1-9]|[12][0-9]|3[01])/(0[1-9]|1[0-2])/[0-9]{4}$");

    public static boolean isEmptyString(String text) {
        // Text made only of whitespace counts as empty, as does null.
        return text == null || text.trim().length() == 0;
    }

    /**
     * Keeps the digits typed in editText placed in the mask, where each '#' takes one digit.
     */
    public static TextWatcher format(final String mask, final EditText editText) {
        return new TextWatcher() {
            private boolean isUpdating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The setText below fires onTextChanged again. The flag makes that nested call
                // return instead of recursing.
                if (isUpdating) {
                    return;
                }
                // The text is rebuilt from every digit in the field each time, so separators
                // already present or typed by the user are dropped and placed again.
                String digits = s.toString().replaceAll("[^0-9]", "");
                StringBuilder masked = new StringBuilder();
                int i = 0;
                for (char m : mask.toCharArray()) {
                    // The loop stops as soon as the digits run out, before the next literal is
                    // appended. With mask ##/##/#### and digits 1503 the result is 15/03, not
                    // 15/03/. Digits beyond the number of # in the mask are dropped.
                    if (i == digits.length()) {
                        break;
                    }
                    masked.append(m == '#' ? digits.charAt(i++) : m);
                }
                isUpdating = true;
                editText.setText(masked);
                // Keeps the cursor at the end of the rebuilt text.
                editText.setSelection(masked.length());
                isUpdating = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * yyyy-MM-dd to dd/MM/yyyy
     */
    public static String toUserDate(String serverDate) {
        // Example: 1990-05-20 gives 20/05/1990. Input with fewer than two dashes throws
        // ArrayIndexOutOfBoundsException, and any parts after the third are ignored.
        String[] parts = serverDate.split("-");
        return parts[2] + "/" + parts[1] + "/" + parts[0];
    }

    /**
     * dd/MM/yyyy to yyyy-MM-dd
     */
    public static String toServerDate(String userDate) {
        // Example: 15/03/1992 gives 1992-03-15. The same index rules apply as in toUserDate.
        String[] parts = userDate.split("/");
        return parts[2] + "-" + parts[1] + "-" + parts[0];
    }
}
