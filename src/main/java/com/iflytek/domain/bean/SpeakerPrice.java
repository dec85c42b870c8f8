/*
 * Holds one purchase price tier parsed from a fastjson object. Each numeric field is read as a
 * string and converted by NumberUtils, and the getters pass the stored amounts through
 * PayOrder.getYuan.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

/**
 * 声音人购买价格
 * **/
public class SpeakerPrice implements Serializable {
	
	public String id;
	public String speaker_id;
	public int source_amount;//原价（分）
	public int real_amount;//实际售价（分）
	public int min_num;//数据量最小值
	public int max_num;//量最大值
	public long start_at;//开始时间戳
	public long end_at;//截止时间戳
	public String sort;//排序
	public String desc_info;//描述信息
	public int scene_real_amount;	//开拓点：实际售价
	public int scene_source_amount;	//开拓点：原价

	
	/**
	 * Fields whose keys are missing keep the Java defaults of 0 or null. Speaker.virSpeakerFree
	 * treats a real_amount of 0 or less as a free tier.
	 */
	public SpeakerPrice(JSONObject jobj) {
		if (jobj.containsKey("id")) {
			id = jobj.getString("id");
		}
		if (jobj.containsKey("speaker_id")) {
			speaker_id = jobj.getString("speaker_id");
		}
		if (jobj.containsKey("source_amount")) {
			source_amount = NumberUtils.parseInt(jobj.getString("source_amount"));
		}
		if (jobj.containsKey("real_amount")) {
			real_amount = NumberUtils.parseInt(jobj.getString("real_amount"));
		}
		
		if (jobj.containsKey("min_num")) {
			min_num = NumberUtils.parseInt(jobj.getString("min_num"));
		}
		if (jobj.containsKey("max_num")) {
			max_num = NumberUtils.parseInt(jobj.getString("max_num"));
		}
		if (jobj.containsKey("start_at")) {
			// Both timestamps are read with parseLong, unlike the amount and count fields, which
			// go through parseInt.
			start_at = NumberUtils.parseLong(jobj.getString("start_at"));
		}
		if (jobj.containsKey("end_at")) {
			end_at = NumberUtils.parseLong(jobj.getString("end_at"));
		}
		if (jobj.containsKey("sort")) {
			sort = jobj.getString("sort");
		}
		if (jobj.containsKey("desc_info")) {
			desc_info = jobj.getString("desc_info");
		}

		if (jobj.containsKey("scene_real_amount")) {
			scene_real_amount = NumberUtils.parseInt(jobj.getString("scene_real_amount"));
		}
		if (jobj.containsKey("scene_source_amount")) {
			scene_source_amount = NumberUtils.parseInt(jobj.getString("scene_source_amount"));
		}
	}

	/**
	 * Returns a String, so this getter's type differs from the int field it formats;
	 * getSource_amount does the same.
	 */
	public String getReal_amount() {
		return PayOrder.getYuan(real_amount);
	}

	public String getSource_amount() {
		return PayOrder.getYuan(source_amount);
	}
}
