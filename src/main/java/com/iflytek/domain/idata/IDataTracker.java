/*
 * Forwards analytics calls to Collector through static methods and keeps no state of its own.
 * Custom events get a "channel" and a "uid" property added before Collector.onEvent. User profiles
 * become a Collector.login call keyed by the user's id. Page start and end calls are passed on
 * only for non-empty ids, and the current user id is read from UserSession on each event.
 */
package com.iflytek.domain.idata;

import android.text.TextUtils;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.UserSession;
import com.iflytek.idata.Collector;

import java.util.HashMap;
import java.util.Map;

public class IDataTracker {

    public static void logEvent(String eventId, Map<String, String> eventProperties) {
        reportEvent(eventId, eventProperties);
    }

    // 主动上报event数据进行自定义事件分析
    public static void reportEvent(String eventId, Map<String, String> eventProperties) {

        Collector.EventBuilder eventBuilder = new Collector.EventBuilder(eventId);
        String userId = UserSession.getInstance().getUserId();
        // A caller's map is filled in place, so after the call it also holds "channel" and "uid",
        // overwriting any entries with those keys; a null map is replaced by a fresh HashMap.
        Map<String, String> anotherMap = eventProperties;
        if (anotherMap == null) {
            anotherMap = new HashMap<>();
        }
        anotherMap.put("channel", AppConfig.secret);
        // A null or empty user id is reported as uid "-1", so every event carries a uid.
        if (userId != null && !TextUtils.isEmpty(userId)) {
            anotherMap.put("uid", userId);

        } else {
            anotherMap.put("uid", "-1");
        }
        eventBuilder.setProperties(anotherMap);
        Collector.onEvent(eventBuilder);

    }

    public static void reportUser(UserInfo userInfo) {
        // A null userInfo sends nothing at all; otherwise non-string fields are turned into text
        // with String.valueOf, so a true flag is sent as "true".
        if (userInfo != null) {
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("nickname", userInfo.nickname);
            properties.put("phone", userInfo.phone);
            properties.put("birthday", userInfo.birthday);
            properties.put("address", userInfo.address);
            properties.put("city", userInfo.city);
            properties.put("isNew", String.valueOf(userInfo.isNew));
            properties.put("isVip", String.valueOf(userInfo.isVip));
            properties.put("u_type", String.valueOf(userInfo.u_type));
            properties.put("bind_phone", String.valueOf(userInfo.bind_phone));

            Collector.login(userInfo.id, properties);
        }

    }

    public static void flush() {

        // Delegates to Collector.logout; nothing else is flushed in this class.
        Collector.logout();
    }

    public static void onEventStart(String xPageId) {
        // Ids that StringUtils.isNotEmpty rejects are dropped without any Collector call; onEvent
        // applies the same check, while onEventEnd passes its id on unchecked.
        if(StringUtils.isNotEmpty(xPageId)) {
            Collector.onPageStart(xPageId);
        }
    }

    /**
     * Closes the page opened by onEventStart, through Collector.onPageEnd.
     */
    public static void onEvent(String xPageId) {
        if(StringUtils.isNotEmpty(xPageId)) {
            Collector.onPageEnd(xPageId);
        }
    }
    public static void onEventEnd(String eventId) {
        Collector.onEventEnd(eventId);
    }
}
