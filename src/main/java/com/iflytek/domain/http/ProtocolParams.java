package com.iflytek.domain.http;

import com.iflytek.common.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * @Description 协议参数
 */
public class ProtocolParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 形参列表
     */
    private ArrayList<ProtocolParam> mParams;

    /**
     * 构造函数
     */
    public ProtocolParams() {
        mParams = new ArrayList<ProtocolParam>();
    }

    /**
     * 添加Int类型协议参数
     * 
     * @param name 协议参数名
     * @param value 协议参数值
     */
    public void addIntParam(String name, int value) {
        mParams.add(new ProtocolParam(name, "" + value));
    }

    /**
     * 添加Long类型协议参数
     * 
     * @param name 协议参数名
     * @param value 协议参数值
     */
    public void addLongParam(String name, long value) {
        mParams.add(new ProtocolParam(name, "" + value));
    }

    /**
     * 添加String类型协议参数
     * 
     * @param name 协议参数名
     * @param value 协议参数值
     */
    public void addStringParam(String name, String value) {
        mParams.add(new ProtocolParam(name, value));
    }
    
    /**
     * 添加String类型协议参数
     * 参数值包在CDATA[]中
     *  
     * @param name 协议参数名
     * @param value 协议参数值
     */
    public void addStringCDATAParam(String name, String value) {
        // 以<![CDATA[开头，以]]>结尾
        if (name == null || value == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("<![CDATA[");
        builder.append(value);
        builder.append("]]>");
        mParams.add(new ProtocolParam(name, builder.toString()));
    }
    
    /**
     * 添加Boolean类型协议参数
     * 
     * @param name 协议参数名
     * @param value 协议参数值
     */
    public void addBooleanParam(String name, boolean value) {
        mParams.add(new ProtocolParam(name, value ? "true" : "false"));
    }

    /**
     * 添加日期类型协议参数，参数值取当前时间
     * 
     * @param name 协议参数名
     * @param date 日期
     */
    public void addDateParam(String name, Date date) {
        mParams.add(new ProtocolParam(name, TimeUtil.getCurrentTime()));
    }

    /**
     * 获取所有协议参数
     * 
     * @return 协议参数列表
     */
    public ArrayList<ProtocolParam> getParams() {
        return mParams;
    }

    /**
     * 协议参数
     */
    public class ProtocolParam implements Serializable {

        private static final long serialVersionUID = 1L;

        public String Name;

        public String Value;

        public ProtocolParam(String name, String value) {
            Name = name;
            Value = value;
        }
    }
}
