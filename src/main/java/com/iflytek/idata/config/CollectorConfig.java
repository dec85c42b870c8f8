/*
 * Holds process-wide settings and runtime state as public static fields that other classes read
 * and write directly, with no accessors or locking. Only appId, networkState, paused, userBound,
 * channel, configVersion and source are volatile, so only their writes are guaranteed visible
 * across threads; every other field relies on outside ordering.
 */
package com.iflytek.idata.config;

import java.util.List;
import java.util.Map;

public class CollectorConfig {
    /**
     * 30 * 1000 gives 30,000 ms.
     */
    public static long sessionTimeout = 30 * 1000;//会话超时时间，单位：毫秒
    public static volatile String appId = "";//Application Id，新增应用后颁发的ID
    public static long sendIntervalMillis = 60 * 1000L;//发送数据间隔时间，单位为毫秒
    public static long maxCacheSize = 8 * 1024L;//缓存最大大小，单位为Kb。超过此大小自动清除
    /**
     * 20 * 1024 gives 20,480 bytes.
     */
    public static long maxEventBytes = 20 * 1024;//界面/事件数据总字节数限制，超过此大小立即发送退出事件。单位byte，0表示不限制
    /**
     * Has no initializer, so it stays 0 until something assigns it.
     */
    public static int sendBatchSize;//超过此条数立即发送

    public static long dataRetentionMillis = 24 * 60 * 60 * 1000L;//数据保存时间，用于计算基础信息发送时，会过滤掉24小时未发送的数据。单位毫秒
    public static int maxKeyLength = 127;//字段名最大长度
    public static boolean enableEncryption = true;//是否开启加密
    public static volatile int networkState;//联网状态，1 表示有网络，0表示无网络
    public static Long lastSendTime = -1L;//上次成功发送的本地时间，单位为毫秒
    public static volatile boolean paused;//是否全局禁止运行，暂停状态
    public static volatile boolean userBound = false;//表示是否已绑定用户：login 时为 true，user_logout 事件记下后为 false
    public static volatile String channel = "";//渠道
    /**
     * These boxed flags start as false, not null, so unboxing them in conditions does not throw
     * unless null is assigned later.
     */
    public static Boolean enableSessionTracking = false;//是否开启会话统计
    public static Boolean enableEventReport = false;//是否开启事件上报
    public static Boolean enableCrashReport = false;//是否开启CrashHandler 异常崩溃捕获
    public static Boolean enableNativeCrash = false;//是否开启Native 异常崩溃捕获
    public static volatile int configVersion = 0;//配置版本号，满足条件的最新版本的配置号
    public static Boolean enableDebugLog = true;//是否开启Debug模式，true打开，false关闭
    /**
     * Starts null rather than as an empty list.
     */
    public static List<String> whiteList;//只有在白名单内的模块才进行上报，如果白名单为空则上报全部，视为不启用
    public static long lastConfigTime = -1;

    /**
     * 12 * 60 * 60 * 1000 is computed in int arithmetic as 43,200,000, which fits in an int before
     * widening to long.
     */
    public static long configUpdateInterval = 12 * 60 * 60 * 1000;//在线配置更新时间间隔，单位毫秒。有网络情况下，超过此时间间隔要自动去更新配置
    public static String userId = "";
    public static String salogUrl;
    public static String testUrl;
    public static boolean testMode;
    /**
     * Starts null; SendTask passes it as-is to CollectorReporter.report.
     */
    public static Map<String, String> headerParams;
    public static volatile String source = "daas";

    public static String configUrl = "https://config.example/logconfig";
    public static boolean debugMode = false;


}
