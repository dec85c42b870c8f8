/*
 * Describes one image bucket: its id, display name, one image path and the number of images.
 */
package com.iflytek.commonbizhelper.photosel;

import java.io.Serializable;

/**
 * @ClassName: PhotoAlbum
 */
public class PhotoAlbum implements Serializable
{
    public String id;
    public String title;
    public String thumbPath;
    public int    count;
}
