/*
 * Serializable settings and state shared by the photo screens: the selection limit, the target
 * crop size, the current photo and the number of photos selected.
 */
package com.iflytek.uvoice.photo;

import com.iflytek.commonbizhelper.photosel.Photo;

import java.io.Serializable;

public class SelectPhotoParams implements Serializable {
    public static final int SELECT_PHOTO_QUALITY = 80;
    public int maxCount;
    public int width, height;

    public Photo mCurSelectPhoto;
    public int mSelectedCount;

    public SelectPhotoParams(int maxCount, int width, int height) {
        this.maxCount = maxCount;
        this.width = width;
        this.height = height;
    }
}
