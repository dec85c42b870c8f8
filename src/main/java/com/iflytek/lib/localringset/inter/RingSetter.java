package com.iflytek.lib.localringset.inter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Sets an audio file as the phone's ring (type: RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION
 * or TYPE_ALARM): adds it to the media store (from Android 10 as a copy in Ringtones, Notifications
 * or Alarms) and makes it the default of that type. Codes: 0 done,
 * -1 no such file, -2 the media store refused it, -3 not allowed to change the setting.
 */
public class RingSetter {

    public static void setRing(Activity activity, String filePath, String name, String skey,
                               String format, int type, RingSetListener listener) {
        int code;
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            code = -1;
        } else {
            try {
                ContentResolver resolver = activity.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + (format == null ? "mpeg" : format));
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // apps may not hand the media store a file path any more: the file is copied in
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                            : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
                    uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri != null) {
                        try (OutputStream out = resolver.openOutputStream(uri)) {
                            Files.copy(file.toPath(), out);
                        } catch (Exception e) {
                            resolver.delete(uri, null, null);
                            throw e;
                        }
                    }
                } else {
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                }
                if (uri == null) {
                    code = -2;
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(activity, type, uri);
                    code = 0;
                }
            } catch (SecurityException e) {
                code = -3;
            } catch (Exception e) {
                code = -2;
            }
        }
        if (listener != null) {
            listener.onResult(code == 0, code);
        }
    }
}
