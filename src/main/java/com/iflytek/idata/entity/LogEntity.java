package com.iflytek.idata.entity;

/**
 * Error record. CrashHandler sets only stackTrace and type "crash"; every other field keeps its
 * default.
 */
public class LogEntity {
    public String appId;              // 应用ID
    public String appVersion;         // 应用版本号
    public String deviceId;           // 用户匿名ID
    public int networkType;           // 网络类型：0-wifi, 1-wap, 2-2g, 3-3g, 4-4g
    public String stackTrace;         // 堆栈或异常信息
    public String channel;            // 渠道号
    public long timestamp;            // 日志生成时间
    public int level;                 // 日志级别
    public String extra;              // 附加信息
    public String type;               // 日志类型：crash，exception，log
    public String deviceModel;        // 手机型号
    public String osVersion;          // 系统版本
    public String deviceBrand;        // 手机品牌
    public String message;
    public boolean uploaded;          // 是否已上传
}
