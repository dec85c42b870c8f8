package com.iflytek.commonbizhelper.download;

/**
 * 下载的一些参数类
 */
public abstract class DownloadParams {
}
