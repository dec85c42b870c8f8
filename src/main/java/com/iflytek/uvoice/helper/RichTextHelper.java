package com.iflytek.uvoice.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

/**
 * Turns the small HTML the dialogs use (font colours, line breaks, images named after drawable
 * resources) into styled text. Images are moved down by the vertical offset, so that they sit on
 * the text's baseline.
 */
public class RichTextHelper {
    private final Context context;
    private float verticalOffset;

    public RichTextHelper(Context context) {
        this.context = context;
    }

    public void setVerticalOffset(float verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public Spanned fromHtml(String html) {
        return Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
                if (id == 0) {
                    return null;
                }
                Drawable d = context.getResources().getDrawable(id);
                int offset = (int) verticalOffset;
                d.setBounds(0, offset, d.getIntrinsicWidth(), d.getIntrinsicHeight() + offset);
                return d;
            }
        }, null);
    }
}
