/*
 * Models a push message read from a JSON object and turns it into Android intents for a
 * notification. The constructor copies the keys it knows. isNotificationValid accepts only system
 * messages (mt 1) whose type is one of the eight TYPE_ constants. Both PendingIntent builders also
 * require a non-empty id and share getPendingIntentId as the request code. getIntent maps type to
 * a target activity and carries rid, name or url in the extras; the class is Serializable so the
 * whole message can travel inside the click broadcast.
 */
package com.iflytek.uvoice.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.SampleActivity;
import com.iflytek.uvoice.res.VirtualAnchorDetailActivity;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.iflytek.uvoice.user.RechargeActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class PushMessage implements Serializable {

	public static final int TYPE_SAMPLECATEGORY = 3;
	public static final int TYPE_VIDEOTEMP = 6;//视频模版资源详情
	public static final int TYPE_VIDEOTEMP_LOCAL = 7;//本地视频模版的详情页

    /**
	 * 打开主页面
	 */
	public static final int TYPE_STARTCLIENT = 0;

    /**
     * 主播详情
     */
    public static final int TYPE_ANCHORDETAIL = 1;

    /**
     * 样例详情
     */
    public static final int TYPE_SAMPLEDETAIL = 2;

    /**
     * 打开H5页面
     */
    public static final int TYPE_H5 = 4;

    /**
     * 打开充值页面
     */
    public static final int TYPE_RECHARGE = 5;

    /**
	 * 系统消息
	 */
	public static final int MT_SYSTEM = 1;
	/**
	 * 用户消息
	 */
	public static final int MT_USER = 2;

	/*虚拟主播*/
	public static final int SPE_T_VIRTUALANCHOR = 1;
	/*真人主播*/
	public static final int SPE_T_REALANCHOR = 2;



	/*消息ID*/
	public String id;
	/*消息类型*/
	public int mt;
	/*消息类型*/
	public int type;
	public String alert;
	/*关联标题*/
	public String name;
	/*关联ID, TYPE_SAMPLEDETAIL时配音ID*/
	public String rid;
	/*关联URL*/
	public String url;
	/*发音人类型*/
	public int spe_t;

    public PushMessage() {

    }

	/**
	 * Keys missing from the JSON leave the defaults of null strings and 0 numbers, so a message
	 * without "mt" is not a system message, and one without "type" counts as TYPE_STARTCLIENT.
	 */
	public PushMessage(JSONObject jsonObject) {
		if (jsonObject.containsKey("id")) {
			id = jsonObject.getString("id");
		}
		if (jsonObject.containsKey("mt")) {
			mt = NumberUtils.toInt(jsonObject.getString("mt"));
		}
		if (jsonObject.containsKey("type")) {
			type = NumberUtils.toInt(jsonObject.getString("type"));
		}
		if (jsonObject.containsKey("alert")) {
			alert = jsonObject.getString("alert");
		}
		if (jsonObject.containsKey("name")) {
			name = jsonObject.getString("name");
		}
		if (jsonObject.containsKey("rid")) {
			rid = jsonObject.getString("rid");
		}
		if (jsonObject.containsKey("url")) {
			url = jsonObject.getString("url");
		}
		if (jsonObject.containsKey("spe_t")) {
			spe_t = NumberUtils.toInt(jsonObject.getString("spe_t"));
		}
	}

	public boolean isNotificationValid() {
        // Example: mt 1 with type 6 is valid; mt 2 with any type, or mt 1 with type 8, is not.
        boolean result = isSystemNotification() && (
                       type == TYPE_STARTCLIENT
                    || type == TYPE_ANCHORDETAIL
                    || type == TYPE_H5
                    || type == TYPE_RECHARGE
					|| type == TYPE_SAMPLECATEGORY
					|| type == TYPE_SAMPLEDETAIL
					|| type == TYPE_VIDEOTEMP
					|| type == TYPE_VIDEOTEMP_LOCAL);
        return result;
	}

	public boolean isSystemNotification() {
        boolean result = mt == MT_SYSTEM;
        return result;
	}

	public PendingIntent getPendingIntentOrReceiver(Context context) {
		if (StringUtils.isEmpty(this.id)) {
			LogUtil.error("pushdev", "消息的ID为空，直接忽略");
			return null;
		}

		if (isNotificationValid()) {
			Intent intent = new Intent("com.iflytek.uvoice.pushservice.action.notification.CLICK");
			// The message itself goes into the click broadcast, so the receiver gets every parsed
			// field; the delete broadcast carries no extras.
			intent.putExtra("push_message", this);
			// FLAG_UPDATE_CURRENT with the same action and request code replaces the extras of an
			// existing PendingIntent instead of creating a second one.
			PendingIntent result = PendingIntent.getBroadcast(context, getPendingIntentId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			return result;
		} else {
			LogUtil.error("pushdev", "不支持的类型2");
			return null;
		}
	}
	public PendingIntent getDeletePendingIntent(Context context) {
		if (StringUtils.isEmpty(this.id)) {
			LogUtil.error("pushdev", "消息的ID为空，直接忽略");
			return null;
		}

		if (isNotificationValid()) {
			Intent intent = new Intent("com.iflytek.uvoice.pushservice.action.notification.DELETE");
			PendingIntent result = PendingIntent.getBroadcast(context, getPendingIntentId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			return result;
		} else {
			LogUtil.error("pushdev", "不支持的类型3");
			return null;
		}
	}

	/**
	 * A numeric id is used as it is, e.g. "1024" gives 1024; a non-numeric or null id gives a
	 * random value from 0 to 9998, so two such messages may share a code.
	 */
	public int getPendingIntentId() {
		int pendingId = 0;

		if(id != null) {
			try {
				pendingId = Integer.parseInt(id);
			} catch(Exception e) {
				pendingId = new Random().nextInt(9999);
			}

		}
		else {
			pendingId = new Random().nextInt(9999);
		}

		return pendingId;
	}

	public Intent getIntent(Context context) {
		Intent intent = null;
		// TYPE_STARTCLIENT and unknown types have no case and return null. TYPE_SAMPLECATEGORY and
		// TYPE_RECHARGE build an intent without checking rid; the detail, H5 and video cases need
		// a non-empty rid or url.
		switch (type)
		{
			case PushMessage.TYPE_ANCHORDETAIL:
				if(StringUtils.isNotEmpty(rid))
				{
					ArrayList<Speaker> speakers = new ArrayList<>();
					Speaker speaker = new Speaker();
					// Only speaker_no is filled; the detail screen receives a one-item list and
					// starts at index 0.
					speaker.speaker_no = rid;
					speakers.add(speaker);
					intent = new Intent(context, VirtualAnchorDetailActivity.class);
					intent.putExtra("speakers", speakers);
					intent.putExtra("index", 0);
				}
				break;

			case PushMessage.TYPE_SAMPLEDETAIL:
				if(StringUtils.isNotEmpty(rid))
				{
					Works works = new Works();
					works.works_id = rid;
					works.mHasInfo = false;
					intent = new Intent(context, WorksPlayActivity.class);
					intent.putExtra("works", works);
				}
				break;
			case PushMessage.TYPE_H5:
				if(StringUtils.isNotEmpty(url)) {
					intent = new Intent(context, CommonH5Activity.class);
					intent.putExtra("link_url", url);
					intent.putExtra("title", name);
				}
				break;
			case PushMessage.TYPE_RECHARGE:
				intent = new Intent(context, RechargeActivity.class);
				break;
			case PushMessage.TYPE_SAMPLECATEGORY:
				intent = new Intent(context, SampleActivity.class);
				Prog prog = new Prog();
				prog.prog_id = rid;
				prog.prog_name = name;

				intent.putExtra("prog", prog);
				break;
			case PushMessage.TYPE_VIDEOTEMP:
				if(StringUtils.isNotEmpty(rid)) {
					VideoTemplate video = new VideoTemplate();
					video.id = rid;
					// template_type "0" here and "1" in the next case is the only difference
					// between the two video template cases.
					video.template_type = "0";
					intent = new Intent(context, VideoDetailActivity.class);
					intent.putExtra("video_template", video);
				}
				break;
			case PushMessage.TYPE_VIDEOTEMP_LOCAL:
				if(StringUtils.isNotEmpty(rid)) {
					VideoTemplate video = new VideoTemplate();
					video.id = rid;
					video.template_type = "1";
					intent = new Intent(context, VideoDetailActivity.class);
					intent.putExtra("video_template", video);
				}
				break;
		}

		if(intent != null) {
			// NEW_TASK is required when an activity is started from a non-Activity context, such
			// as a broadcast receiver.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		return intent;
	}
}
