package br.com.vallavel.socialplace.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks where '#' takes the next digit and any other character is inserted literally,
 * e.g. "(##)#####-####" shows "31987654321" as "(31)98765-4321".
 */
public class Mask {

    /**
     * Returns the text with every non-digit removed.
     */
    public static String unmask(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    /**
     * Returns a new watcher bound to editText. A literal is written only when a digit follows
     * it, so deleting never gets stuck on punctuation; digits beyond the mask are dropped.
     */
    public static TextWatcher insert(final String mask, final EditText editText) {
        return new TextWatcher() {
            private boolean isUpdating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isUpdating) {
                    return;
                }
                String digits = unmask(s.toString());
                StringBuilder formatted = new StringBuilder();
                int i = 0;
                for (int m = 0; m < mask.length() && i < digits.length(); m++) {
                    char c = mask.charAt(m);
                    formatted.append(c == '#' ? digits.charAt(i++) : c);
                }
                if (formatted.toString().equals(s.toString())) {
                    return;
                }
                isUpdating = true;
                editText.setText(formatted);
                editText.setSelection(editText.getText().length());
                isUpdating = false;
            }
        };
    }
}
