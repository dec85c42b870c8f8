/*
 * Describes a synthesis server entry parsed from a fastjson object, holding a list of speaker
 * numbers and a lookup that checks whether one number is in it.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SynthServer implements Serializable {
	
	public String id;
	public String name;
	public String url;
	public String desc;
	public ArrayList<String> speaker_nos;//声音编号

	
	public SynthServer(JSONObject jobj) {
		if (jobj.containsKey("id")) {
			id = jobj.getString("id");
		}
		if (jobj.containsKey("name")) {
			name = jobj.getString("name");
		}
		if (jobj.containsKey("url")) {
			url = jobj.getString("url");
		}
		if (jobj.containsKey("desc")) {
			desc = jobj.getString("desc");
		}
		if (jobj.containsKey("speaker_nos")) {
			// The value is read as text and then re-parsed, so both a JSON array and a string
			// holding array text work. Elements must be strings, because a number element fails
			// the cast.
			String value = jobj.getString("speaker_nos");
			JSONArray speakerNoArray = JSONArray.parseArray(value);
			if (speakerNoArray !=null) {
				speaker_nos = new ArrayList<String>();
				for (Object object : speakerNoArray) {
					speaker_nos.add((String)object);
				}
			}
			
		}
	}
	
	public int speakerSsize(){
		return  speaker_nos !=null  ? speaker_nos.size() : 0;
	}
	
	public boolean hasSpeakerNo(String speakerNo){
		// An empty list or an empty input returns false; otherwise the lookup needs an exact,
		// case-sensitive match.
		if ( speakerSsize()<=0 || StringUtils.isEmpty(speakerNo)) return false;
		for (String no : speaker_nos) {
			if (speakerNo.equals(no)) {
				return true;
			}
		}
		return false;
	}
}
