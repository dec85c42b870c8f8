/*
 * Holds the signed-in user's info in one lazily created shared instance. It persists that info as
 * JSON under the key "userinfo" in a private app file of the same name. loadUserInfo reads the
 * file on a background thread only while nothing is in memory. saveUserInfo sets memory at once
 * and writes on a background thread. Both report the user to IDataTracker when it has an id. The
 * other methods derive login state, phone, display name and similar values from userInfo.
 */
package com.iflytek.domain.config;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.idata.IDataTracker;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserSession {
    private static UserSession instance;

    public UserInfo userInfo;
    /**
     * Allows only one write thread at a time: it is set under the lock in saveUserInfo and cleared
     * by the writer thread.
     */
    private volatile boolean saving = false;

    private UserSession() {
    }

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public void loadUserInfo(final Context context) {
        // Skipped when a user is already in memory, so a session set by saveUserInfo is not
        // replaced by older file contents.
        if (context != null && userInfo == null) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    FileInputStream reader = null;
                    try {
                        reader = context.openFileInput("userinfo");
                        ByteArrayOutputStream bo = new ByteArrayOutputStream();
                        byte[] ch = new byte[1024];
                        int len = 0;
                        // Copies the file in 1 KB chunks until read returns -1 at its end.
                        while ((len = reader.read(ch)) > 0) {
                            bo.write(ch, 0, len);
                        }
                        // Decoding uses the platform default charset, the same one getBytes() uses
                        // when saving.
                        String ret = bo.toString();
                        if (ret != null) {
                            JSONObject json = JSONObject.parseObject(ret);
                            if (json != null && json.containsKey("userinfo")) {
                                JSONObject user = json.getJSONObject("userinfo");
                                synchronized (UserSession.this) {
                                    // Checked again under the lock because saveUserInfo may have
                                    // set a user while the file was being read; that in-memory
                                    // user then wins.
                                    if (userInfo == null) {
                                        userInfo = new UserInfo(user);
                                        syncIdata();
                                    }
                                }
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // A missing file, as on first run, is only printed and leaves userInfo
                        // null.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        FileUtil.close(reader);
                    }

                }
            };

            new Thread(runnable).start();
        }
    }

    public void saveUserInfo(final Context context, final UserInfo info) {
        boolean start;
        synchronized (this) {
            // Memory is updated even when no write starts, for null info, null context or a write
            // already running; passing null clears the in-memory user but leaves the file.
            userInfo = info;
            // A save made while a write runs is not written; the running write stores the info it
            // was given.
            start = userInfo != null && context != null && !saving;
            if (start) {
                saving = true;
            }
        }
        if (start) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("userinfo", info);
                        FileOutputStream writer = context.openFileOutput("userinfo", Context.MODE_PRIVATE);
                        FileUtil.writeBytes(writer, json.toJSONString().getBytes());
                        FileUtil.close(writer);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Cleared after the write attempt so the next save can start a new thread.
                    saving = false;
                }
            };
            new Thread(runnable).start();
            // Reporting runs on the caller's thread right after the writer starts, without waiting
            // for the write.
            syncIdata();
        }
    }

    private void syncIdata() {
        if (userInfo != null && StringUtils.isNotEmpty(userInfo.id)) {
            IDataTracker.reportUser(userInfo);
        }
    }

    public void clearIdataSession() {
        IDataTracker.flush();
    }

    public boolean isLoggedIn() {
        return userInfo != null && com.iflytek.common.util.StringUtils.isNotEmpty(userInfo.id);
    }

    public boolean isBindPhone() {
        return userInfo != null && userInfo.bind_phone != 0;
    }

    public String getValidPhone() {
        // Only an 11-character phone counts as valid; any other length returns null.
        if (userInfo != null && StringUtils.isNotEmpty(userInfo.phone) && userInfo.phone.length() == 11) {
            return userInfo.phone;
        }
        return null;
    }

    public String getPhone() {
        return userInfo != null ? userInfo.phone : null;
    }

    public String getDisplayName() {
        // Falls back from nickname to the valid phone, and to null when neither exists.
        return userInfo != null && StringUtils.isNotEmpty(userInfo.nickname) ? userInfo.nickname : getValidPhone();
    }

    public String getUserId() {
        return userInfo != null ? userInfo.id : null;
    }

    public String getToken() {
        return userInfo != null ? userInfo.token : null;
    }

    public String getRecommendCode() {
        return userInfo != null ? userInfo.recommend_code : null;
    }

    public String getCoinsYuan() {
        // Returns "-1" when no user is loaded; otherwise PayOrder.getYuan converts the coin count.
        return userInfo != null ? PayOrder.getYuan(userInfo.coins) : "-1";
    }

    public boolean isOfficialUser() {
        return userInfo.u_type == 1;
    }

    public boolean consumeNewUserFlag() {
        // Returns true at most once per in-memory flag, since it clears isNew; the cleared flag is
        // not saved to the file.
        boolean ret = isLoggedIn() && userInfo.isNew;
        if (ret) {
            userInfo.isNew = false;
        }
        return ret;
    }


    public boolean isVip() {
        return userInfo != null && userInfo.isVip;
    }


}
