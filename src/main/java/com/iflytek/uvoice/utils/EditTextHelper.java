/*
 * Turns a field into a password field: the input type hides the typed characters, and a
 * LengthInputFilter becomes the field's only input filter.
 */
package com.iflytek.uvoice.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.iflytek.common.util.LengthInputFilter;

/**
 * Password fields: hidden text of at most 20 characters.
 */
public class EditTextHelper {

    public static void setupPasswordInput(Context context, EditText editText) {
        // The password variation needs TYPE_CLASS_TEXT alongside it to take effect.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LengthInputFilter filter = new LengthInputFilter(editText, context, 6, 20);
        filter.setCountEnabled(false);
        filter.setFlag(false);
        // setFilters replaces any filters the field already had.
        editText.setFilters(new InputFilter[]{filter});
    }
}
