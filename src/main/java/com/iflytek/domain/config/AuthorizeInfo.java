/*
 * Keeps one lazily created shared token holder with an optional expiry time. setExpireTime turns a
 * seconds count into an absolute time, and isValid() checks the token against it.
 */
package com.iflytek.domain.config;

import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;

import java.io.Serializable;

public class AuthorizeInfo implements Serializable {
    public static AuthorizeInfo mInfo;
    public String token;
    private long expireTime;
    public String key;

    public static AuthorizeInfo getInstance(){
        if(mInfo == null){
            mInfo = new AuthorizeInfo();
        }

        return mInfo;
    }

    public  void setExpireTime(String strSeconds){
        expireTime = 0;
        if(StringUtils.isNotEmpty(strSeconds)){
            int seconds = NumberUtils.parseInt(strSeconds,0);
            if(seconds > 0){
                // Example: "3600" sets the expiry to now + 3,600,000 ms; the 1000L keeps the
                // multiply in long. A non-positive or unparseable value leaves 0, meaning no
                // expiry.
                expireTime = System.currentTimeMillis()+seconds*1000L;
            }
        }
    }

    public boolean isValid(){
        // Valid when the token is non-empty and either no expiry is set (0 or less) or the expiry
        // is still in the future.
        return StringUtils.isNotEmpty(token) && ( (expireTime > 0 && expireTime>System.currentTimeMillis())|| expireTime <=0 );
    }

    public void clear(){
        // Clearing also resets expiry to 0, so a token set later without setExpireTime never
        // expires.
        token = null;
        expireTime = 0;
    }

}
