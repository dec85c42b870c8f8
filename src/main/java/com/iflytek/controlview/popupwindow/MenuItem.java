/*
 * Plain holder for one popup menu entry's id, title, image URL and count, all set once by the
 * constructor and then read or changed directly through the public fields.
 */
package com.iflytek.controlview.popupwindow;

public class MenuItem {
    public String title;
    public String imageUrl;
    public int count;

    public String id;

    public MenuItem(String id, String title, String imageUrl, int count) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.count = count;
    }
}
