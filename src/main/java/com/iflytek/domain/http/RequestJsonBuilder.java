/*
 * Builds request JSON. Both toJsonString overloads start from addCommonFields (os, channel, uid,
 * session token, version code), then add ProtocolParams and optionally a list under a given name.
 * buildHeaderParams builds the device description that AuthorizedRequest sends in the "base-param"
 * header.
 */
package com.iflytek.domain.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.DeviceUtils;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.config.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description Json请求包构造器
 */
public class RequestJsonBuilder {

    /**
     * 构造json格式请求包
     * 
     * @param params 请求参数
     */
    public String toJsonString(ProtocolParams params) {
        JSONObject jsonObject = new JSONObject();

        // The common fields come first here, so a param with the same name overrides them, the
        // reverse of ProtocolRequest.
        addCommonFields(jsonObject);
        
        if (params != null) {
            ArrayList<ProtocolParams.ProtocolParam> protocolParams = params.getParams();
            for (int i = 0; i < protocolParams.size(); i++) {
                String s = protocolParams.get(i).Value;
                jsonObject.put(protocolParams.get(i).Name, s);
            }
        }
        return jsonObject.toString();
    }
    
    /**
     * 设置通用字段
     * @param jsonObject 待填充的json对象
     */
    public static void addCommonFields(JSONObject jsonObject) {
        // A null object is ignored.
        if (jsonObject == null) {
            return;
        }
        
        // 设备类型 android
        jsonObject.put("os", "android");
        // 渠道
        jsonObject.put("channel", AppConfig.secret);
        // 用户id
        jsonObject.put("uid", UserSession.getInstance().getUserId());
        // 令牌
        jsonObject.put("token", UserSession.getInstance().getToken());
        jsonObject.put("version_num", AppConfig.versionCode);
    }

    /**
     * 构造json格式请求包
     * 
     * <p>
     * 使用fastjson序列化自定义对象
     * </p>
     * 
     * @param params 请求参数
     */
    public String toJsonString(ProtocolParams params, List<?> modelList,
            String arrayListName) {
        JSONObject jsonObject = new JSONObject();

        addCommonFields(jsonObject);

        if (params != null) {
            ArrayList<ProtocolParams.ProtocolParam> protocolParams = params.getParams();
            for (int i = 0; i < protocolParams.size(); i++) {
                String s = protocolParams.get(i).Value;
                jsonObject.put(protocolParams.get(i).Name, s);
            }
        }
        if (modelList != null) {
            JSONArray jsonArray = new JSONArray();
            // List elements are added as they are and serialized by fastjson when the object is
            // turned into a string.
            jsonArray.addAll(modelList);
            jsonObject.put(arrayListName, jsonArray);
        }
        return jsonObject.toString();
    }
    
    /**
     * 构造通用设备参数
     * @return 设备参数json
     */
    public JSONObject buildHeaderParams() {
        // A new object on every call, so the time and tid values differ per call.
        JSONObject json = new JSONObject();
        // 设备类型
        json.put("device", "1");
        // 操作系统id
        json.put("osid", "1");
        // 操作系统版本
        json.put("osversion", DeviceInfo.getInstance().osVersion);
        // 设备id
        json.put("mac", DeviceInfo.getInstance().deviceId);
        // android设备id
        json.put("adid", DeviceInfo.getInstance().androidId);
        // 网络类型
        json.put("net", DeviceInfo.getInstance().getNetType());
        // 设备型号信息
        json.put("ua", DeviceInfo.getInstance().buildInfo);

        // 时间戳 
        json.put("time", System.currentTimeMillis());

        // 运营商
        json.put("ssid", DeviceInfo.getInstance().getCarrierName());
        // 唯一标识
        json.put("csid", DeviceInfo.getInstance().getUniqueId());
        // tid is a freshly generated id on each call.
        json.put("tid", DeviceUtils.generateId());

        // 渠道id
        json.put("channelid", AppConfig.secret);
        // 版本号
        json.put("version", DeviceInfo.getInstance().appVersion);

        return json;
    }
}
