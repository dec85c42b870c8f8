/*
 * Serializable carrier for a version-update answer: the update type as a byte, the version number
 * and its description, a download URL, an id, channel and OS ids, and a download type. The
 * UpdateType constructor stores the enum's numeric value rather than the enum, so callers compare
 * getUpdate() with UpdateType values through getValue().
 */
package com.iflytek.domain.authorizeapi;

import java.io.Serializable;

/**
 * 版本更新实体类
 */
public class UpdateResponse implements Serializable {
    /**
     * 更新类型，取值见 UpdateType
     */
    private byte update;

    /**
     * 版本号
     */
    private String version;

    /**
     * 版本描述
     */
    private String versionTip;

    /**
     * 下载地址
     */
    private String url;

    /**
     * Boxed, so it stays null when no id was set.
     */
    private Integer id;

    /**
     * 渠道id
     */
    private String channelId;

    /**
     * 操作系统id
     */
    private String osId;

    /**
     * 下载类型
     */
    private byte downloadType;

    /**
     * Leaves update at 0, which equals the value of NoUpdate.
     */
    public UpdateResponse() {
    }

    public UpdateResponse(UpdateType updateType) {
        // The enum values range from 0 to 3, so narrowing to byte keeps them intact.
        this.update = (byte) updateType.getValue();
    }

    /**
     * 版本更新类型
     */
    public enum UpdateType {
        /**
         * The numbers are the stored codes. For example, ForceUpdate stores 2, so getUpdate() ==
         * ForceUpdate.getValue() detects it.
         */
        NoUpdate(0), ChoosenUpdate(1), ForceUpdate(2), SelfUpdate(3);

        private final int value;

        UpdateType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }


    public byte getUpdate() {
        return update;
    }

    public void setUpdate(byte update) {
        this.update = update;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionTip() {
        return versionTip;
    }

    public void setVersionTip(String versionTip) {
        this.versionTip = versionTip;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public String getOsId() {
        return osId;
    }

    public void setOsId(String osId) {
        this.osId = osId;
    }

    public byte getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(byte downloadType) {
        this.downloadType = downloadType;
    }
}
