// Stand-in for the APK channel reader com.apk.channel.reader.ChannelReader (not served): reads the
// channel string a release writes into the installed APK, here the APK's zip comment.
package com.apk.channel.reader;

import android.content.Context;

import java.io.File;
import java.util.zip.ZipFile;

public class ChannelReader {

    /** The channel written into the installed APK, "" when there is none (or no APK file). */
    public static String getChannelInfo(Context context) {
        String path = context.getApplicationInfo() == null ? null : context.getApplicationInfo().sourceDir;
        if (path == null || !new File(path).isFile()) {
            return "";
        }
        try (ZipFile zip = new ZipFile(path)) {
            String comment = zip.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
