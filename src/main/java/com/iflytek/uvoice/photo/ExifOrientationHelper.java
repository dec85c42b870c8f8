/*
 * Reads the EXIF orientation tag of an image path and turns it into a rotation in degrees plus a
 * horizontal mirror flag. EditPhotoPresenter applies the mirror first and then the rotation.
 */
package com.iflytek.uvoice.photo;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifOrientationHelper {

    public static final Orientation parseOrientation(String path) {
        int degrees = 0;
        boolean mirrored = false;
        // Only paths ending in jpg or jpeg, all lower case or all upper case, are inspected. Any
        // other path, a mixed-case suffix, or an IOException gives 0 degrees and no mirror.
        if (path.endsWith("jpg") || path.endsWith("jpeg") || path.endsWith("JPG") || path.endsWith("JPEG")) {
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                    // Each flipped case is written as a horizontal mirror followed by a rotation.
                    // For example, a vertical flip equals a mirror followed by 180 degrees.
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        degrees = 270;
                        mirrored = true;
                        break;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        degrees = 90;
                        mirrored = true;
                        break;
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        mirrored = true;
                        break;
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        degrees = 180;
                        mirrored = true;
                        break;
                }
            } catch (IOException ignored) {}
        }
        return new Orientation(degrees, mirrored);
    }

    /**
     * An immutable pair of rotation and mirror flag. The no-argument constructor gives the
     * unchanged orientation.
     */
    public static class Orientation {
        public final int degrees;
        public final boolean mirrored;

        protected Orientation() {
            this.degrees = 0;
            this.mirrored = false;
        }

        protected Orientation(int degrees, boolean mirrored) {
            this.degrees = degrees;
            this.mirrored = mirrored;
        }
    }
}
