package com.iflytek.uvoice.share;

/**
 * 分享平台项: type 1 新浪微博, 2 微信好友, 3 朋友圈, 4 QQ好友, 5 QQ空间
 */
public class ShareItem {
    public int type;
    public int iconRes;
    public String name;

    public ShareItem(int type, int iconRes, String name) {
        this.type = type;
        this.iconRes = iconRes;
        this.name = name;
    }
}
