/*
 * Forwards to EditTextHelper.setupPasswordInput, so both give the same field setup.
 */
package com.iflytek.uvoice.utils;

import android.content.Context;
import android.widget.EditText;

/**
 * Password fields (the same as EditTextHelper.setupPasswordInput).
 */
public class EditTextUtils {

    public static void init(Context context, EditText editText) {
        EditTextHelper.setupPasswordInput(context, editText);
    }
}
