package com.iflytek.lib.localringset.inter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Sets an audio file as the phone's ring (type: RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION
 * or TYPE_ALARM): adds it to the media store and makes it the default of that type. Codes: 0 done,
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
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + (format == null ? "mpeg" : format));
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
                Uri uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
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
