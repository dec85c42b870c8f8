/*
 * Models one tracked event and decides whether it may be recorded. An instance comes either from a
 * bare id or from a Collector.EventBuilder, whose name, category, label, action, duration and
 * properties are copied over. isValid checks the id, a non-negative duration, at most 100
 * properties and each property key against Validator.isValidKey. It logs a warning and returns
 * false at the first failure, and property values are not checked.
 */
package com.iflytek.idata.entity;

import android.text.TextUtils;

import com.iflytek.idata.Collector;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.util.Logger;
import com.iflytek.idata.util.Validator;

import java.util.Map;
import java.util.Set;

/**
 * 事件维度数据模型
 */
public class EventEntity {
    public String eventId;        // 事件Id
    public String eventType;      // 事件类型
    public String sessionId;
    public long startTime;
    public long endTime;
    public long duration;         // 事件持续时长，单位为毫秒
    public int count;
    public String category;       // 事件类别
    public String label;          // 事件标签
    public String subLabel;       // 事件子标签
    public String name;           // 事件名称
    public Map<String, String> params;// 事件详细属性

    /**
     * Only eventId is set; the numbers stay 0 and the strings and map stay null.
     */
    public EventEntity(String id) {
        eventId = id;
    }

    public EventEntity(Collector.EventBuilder builder) {
        this.eventId = builder.getName();
        this.category = builder.getCategory();
        this.label = builder.getLabel();
        // The builder's action is stored as subLabel.
        this.subLabel = builder.getAction();
        this.duration = builder.getDuration();
        this.params = builder.getProperties();
    }

    /**
     * 检查事件数据是否合法
     */
    public boolean isValid() {
        // Any exception raised by the checks is logged and turned into false instead of reaching
        // the caller.
        try {
            if (!hasValidEventId()) {
                Logger.warn("EventEntity", "event id is invalid");
                return false;
            }
            if (duration < 0) {
                Logger.warn("EventEntity", "event duration cannot be negative");
                return false;
            }
            // A null map means no properties and passes.
            if (params != null) {
                // Exactly 100 entries is accepted; 101 is rejected.
                if (params.size() > 100) {
                    Logger.warn("EventEntity", "invalid event map, size large than 100");
                    return false;
                }

                Set<Map.Entry<String, String>> entrySet = params.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    String key = entry.getKey();
                    // A key such as "page.name" passes, while "1st" fails because the first
                    // character must be a letter or underscore; the length limit comes from
                    // Validator's own pattern, not from CollectorConfig.maxKeyLength.
                    if (!Validator.isValidKey(key)) {
                        Logger.warn("EventEntity", "key " + key + " length is large than " + CollectorConfig.maxKeyLength + " or has invalid characters");
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Logger.error("EventEntity", "invalid event param " + e.toString());
            return false;
        }
    }

    /**
     * 检查事件Id是否合法
     */
    private boolean hasValidEventId() {
        // A null or empty id fails before the pattern is tried.
        return !TextUtils.isEmpty(eventId) && Validator.isValidKey(eventId);
    }
}
