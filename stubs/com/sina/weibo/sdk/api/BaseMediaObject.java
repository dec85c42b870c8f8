// Stand-in for the Weibo share SDK (com.sina.weibo.sdk, not served): the part every shared object has.
// Obfuscated field names are the ones the app's code uses: a = action url, c = identifier,
// d_3 = title, e = description; a(Bitmap) sets the thumbnail.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BaseMediaObject {
    public String a;
    public String c;
    public String d_3;
    public String e;
    public byte[] thumbData;

    public void a(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
