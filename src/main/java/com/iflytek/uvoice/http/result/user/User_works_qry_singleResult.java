/*
 * Carries a single user work with a percent and a remaining time. It also provides a helper that
 * turns a number of seconds into Chinese hours, minutes and seconds text.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.http.BaseResult;

public class User_works_qry_singleResult extends BaseResult {
    public UserWorks user_works;
    public int percent;
    public int remaining_time;

    // 秒数转为时分秒文字
    public static String getTimeStr(int second) {
        // Zero or negative input gives the fixed text for zero minutes.
        if (second <= 0)
            return "0分钟";
        // Splits the seconds into h, m and s by dividing by 60 twice. For example, 3661 gives h=1,
        // m=1 and s=1.
        int s = second % 60;
        second = second / 60;

        int m = second % 60;
        second = second / 60;
        int h = second;
        String time = "";

        if (h > 0)
            time += h + "小时";
        // Minutes use the long unit only when no seconds follow. So 60 gives "1分钟", 90 gives
        // "1分30秒" and 3600 gives "1小时".
        if (m > 0) {
            if (s > 0)
                time += m + "分";
            else
                time += m + "分钟";
        }
        if (s > 0)
            time += s + "秒";
        return time;
    }
}
