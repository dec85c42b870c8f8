/*
 * Builds an OSS client from an endpoint and a plain access key pair. It returns null instead of a
 * client when any of the three strings is empty.
 */
package com.iflytek.commonbizhelper.uploader.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.iflytek.common.util.StringUtils;

/**
 * OssClientFactory
 * 功能：创建一个oss客户端
 *
 */
public class OssClientFactory {

    /**
     * createClient
     * 功能 创建oss客户端
     * @param context
     * @param endpoint
     * @param accessKeyId
     * @param accessKeySecret
     */
    public static OSSClient createClient(Context context, String endpoint, String accessKeyId, String accessKeySecret) {
        OSSClient client = null;
        // Any empty endpoint, key id or secret leaves client null, so callers such as OssUploader
        // must check for null before using it.
        if (StringUtils.isNotEmpty(endpoint) && StringUtils.isNotEmpty(accessKeyId) && StringUtils.isNotEmpty(accessKeySecret)) {
            //使用明文设置主账户或RAM子账户的AccessKeyId和AccessKeySecret（验证实现功能没问题后使用时，建议使用安全的带有时限的方式）
            OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
            client = new OSSClient(context, endpoint, credentialProvider);
        }
        return client;
    }
}
