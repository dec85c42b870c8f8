/*
 * Plain serializable model of one entry in the "my" page list, holding its kind (one of the TYPE_
 * constants), its icon, name, red-point flag, an ItemStatus, and VIP fields with expiry days, a
 * tip and a description. It stores values and provides getters and setters, with no checks. All
 * fields are public, so callers can use either the fields or the accessors.
 */
package com.iflytek.uvoice.user;

import java.io.Serializable;

/*
 * 说明：我的页面中item的实体
 */
public class MinetabItem implements Serializable{
    /**vip*/
    public static final int TYPE_VIP = 0;
    /**作品*/
    public static final int TYPE_WORKS = 1;
    /**充值*/
    public static final int TYPE_RECHARGE = 2;
    /**消费记录*/
    public static final int TYPE_CONSUMPTION = 3;
    /**关于我们*/
    public static final int TYPE_ABOUT = 4;
    /**推荐给朋友*/
    public static final int TYPE_RECOMMENDFDS = 5;
    /**填写推荐码*/
    public static final int TYPE_RECOMMENDCODE = 6;
    /**用户反馈*/
    public static final int TYPE_FEEDBACK = 7;
    /**主播入驻*/
    public static final int TYPE_ANCHOR_SIGN_IN = 8;
    /**清理缓存*/
    public static final int TYPE_CLEARCACHE = 9;
    /**广告列表*/
    public static final int TYPE_ADS = 10;
    /**优惠券*/
    public static final int TYPE_DEALS = 11;
    /**推荐*/
    public static final int TYPE_RECOMMEND = 12;

    /**
     * The item's kind of row; the class keeps the value and attaches no behaviour to it.
     */
    public enum ItemStatus{VIPTIME,STARTITEM,MIDITEM,ENDITEM,SINGLEITEM,RECOMEDITEM}
    /**
     * VIP state shown on the VIP entry; items start as NOTLOGIN until a caller sets another value.
     */
    public enum VipStatus{NOTLOGIN,NOTVIP,NORMALVIP,EXPIREVIP}

    public int type;
    public int icon;
    public String name;
    public boolean hasRedPoint;
    public ItemStatus itemStatus;
    /**
     * Defaults to NOTLOGIN, so an item built by either constructor reports the user as not logged
     * in until it is updated.
     */
    public VipStatus vipStatus = VipStatus.NOTLOGIN;
    public int expiredDay;
    public String tip = "";
    //VIP相关的说明文案
    public String vipDesc;

    /**
     * Set only by the URL constructor or setIconUrl; an item built with a resource icon keeps this
     * null.
     */
    public String iconUrl;
    /**
     * Starts false and has no accessor, so callers read and write the field directly.
     */
    public boolean needReload = false;

    /**
     * For items with a local icon resource; iconUrl stays null and the VIP fields keep their
     * defaults.
     */
    public MinetabItem(int type, int icon, String name, ItemStatus itemStatus) {
        super();
        this.type = type;
        this.icon = icon;
        this.name = name;
        this.itemStatus = itemStatus;
    }

    /**
     * For items whose icon is loaded from a URL; icon stays 0 because no resource is given.
     */
    public MinetabItem(int type, String iconUrl, String name, ItemStatus itemStatus) {
        super();
        this.type = type;
        this.iconUrl = iconUrl;
        this.name = name;
        this.itemStatus = itemStatus;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the icon
     */
    public int getIcon() {
        return icon;
    }

    /**
     * @param icon the icon to set
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the hasRedPoint
     */
    public boolean isHasRedPoint() {
        return hasRedPoint;
    }

    /**
     * @param hasRedPoint the hasRedPoint to set
     */
    public void setHasRedPoint(boolean hasRedPoint) {
        this.hasRedPoint = hasRedPoint;
    }

    /**
     * @return the itemStatus
     */
    public ItemStatus getItemStatus() {
        return itemStatus;
    }

    /**
     * @param itemStatus the itemStatus to set
     */
    public void setItemStatus(ItemStatus itemStatus) {
        this.itemStatus = itemStatus;
    }

    public VipStatus getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(VipStatus vipStatus) {
        this.vipStatus = vipStatus;
    }

    public int getExpiredDay() {
        return expiredDay;
    }

    public void setExpiredDay(int expiredDay) {
        this.expiredDay = expiredDay;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getVipDesc() {
        return vipDesc;
    }

    public void setVipDesc(String vipDesc) {
        this.vipDesc = vipDesc;
    }



    /**
     * Builds a debug string from type, icon, name, red point, item status, VIP status, expiry days
     * and tip; iconUrl, vipDesc and needReload are not included.
     */
    @Override
    public String toString() {
        return "MinetabItem{" +
                "type=" + type +
                ", icon=" + icon +
                ", name='" + name + '\'' +
                ", hasRedPoint=" + hasRedPoint +
                ", itemStatus=" + itemStatus +
                ", vipStatus=" + vipStatus +
                ", expiredDay=" + expiredDay +
                ""+ tip + '\'' +
                '}';
    }
}
