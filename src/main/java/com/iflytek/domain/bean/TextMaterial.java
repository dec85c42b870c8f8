/*
 * Holds one editable text slot built on Material from a fastjson object, in one of two layouts
 * chosen by isSpecial. Both layouts yield original text, a replaceable part and a length limit.
 * setDestinate then substitutes the user's text for the first replaceable part, and the
 * input-limit getters size the edit from max.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;

public class TextMaterial extends Material {

	public  String	anchor;//锚点编号
	/*
	 * 最小可修改字数
	 */
	public int min;
	/*
	 * 最大可修改字数
	 */
	public int max;
	/*
	 * 原始内容
	 */
	public  String	original;
	/*
	 * 可替换内容
	 */
	public String[] replaceable;
	public String mDesReplaceable;//用户修改后的可替换内容
	/*
	 * 最终生效内容
	 */
	public String	destinate;
	public int speed;	//开拓点：锚点语速
	public float volumn;	//开拓点：锚点音量
	public int gains;	//开拓点：锚点gains
	public int begin;	//开拓点：锚点开始位置
	public int end;	//开拓点：锚点结束位置
	public String mfloat;	//开拓点：锚点浮动
	
	/**
	 * Returns the first replaceable entry, or "" when there is none.
	 */
	@JSONField(serialize = false)
	public  String getShowText(){
		String showText = "";
		if (replaceable!=null && replaceable.length>0) {
			showText = replaceable[0];
		}
		return showText;
	}
	public boolean hasModify(){
		return StringUtils.isNotEmpty(mDesReplaceable);
	}
	
	/**
	 * Every occurrence of replaceable[0] in original is swapped; for example, original "Hello
	 * Tom!" with "Tom" and input "Ann" gives "Hello Ann!". Without original or replaceable, the
	 * input becomes destinate as is. Empty input clears destinate, so hasModify returns false.
	 */
	@JSONField(serialize = false)
	public void setDestinate(String modifyReplaceable){
		mDesReplaceable  =modifyReplaceable;
		if (StringUtils.isNotEmpty(modifyReplaceable)) {
				if (replaceable!=null &&replaceable.length>0 && StringUtils.isNotEmpty(original)) {
					destinate = original.replace(replaceable[0], modifyReplaceable);
				}else{
					destinate = modifyReplaceable;
				}
		}else {
			destinate = null;
		}
	}
	
	@JSONField(serialize = false)
	public int getInputMax(){
		int _max = 0;
		if (replaceable !=null && replaceable.length>0 && StringUtils.isNotEmpty(original)) {
			// max covers the whole text, so the fixed part around the replaceable is subtracted.
			// For example, max 12 with original "Hello Tom!" (10 characters) and "Tom" (3) allows
			// 12 - 7 = 5; a negative result clamps to 0.
			_max = max - (original.length() -replaceable[0].length());
		}
		if (_max <0) {
			_max =0;
		}
		return _max;
	}
	
	/**
	 * Uses max as is, clamped only at 0.
	 */
	@JSONField(serialize = false)
	public int getLocalInputMax(){
		int _max = 0;
		_max = max;
		if (_max <0) {
			_max =0;
		}
		return _max;
	}
	
		public TextMaterial(JSONObject json,boolean isSpecial,String fontName) {
		super(json,isSpecial,fontName);

			if (isSpecial) {
				if (json.containsKey("min")) {
					min = NumberUtils.parseInt(json.getString("min"));
				}
				if (json.containsKey("max")) {
					max = NumberUtils.parseInt(json.getString("max"));
				}
				if (json.containsKey("original")) {
					original = json.getString("original");
				}
				if (json.containsKey("replaceable")) {
					JSONArray array = json.getJSONArray("replaceable");
					if (array !=null) {
						int length = array.size();
						replaceable = new String[length];
						for (int i = 0; i < length; i++) {
							replaceable[i] = array.get(i).toString();
						}
					}
				}
			}else{
				if (json.containsKey("min_length")) {
					min = json.getIntValue("min_length");
				}
				if (json.containsKey("max_length")) {
					max = json.getIntValue("max_length");
				}
				if (json.containsKey("speed")) {
					speed = json.getIntValue("speed");
				}
				if (json.containsKey("anchor")) {
					anchor = json.getString("anchor");
				}
				if (json.containsKey("volumn")) {
					volumn = json.getFloat("volumn");
				}
				if (json.containsKey("gains")) {
					gains = json.getIntValue("gains");
				}
				if (json.containsKey("begin")) {
					begin = json.getIntValue("begin");
				}
				if (json.containsKey("end")) {
					end = json.getIntValue("end");
				}
				if (json.containsKey("float")) {
					mfloat = json.getString("float");
				}
				if(json.containsKey("resource")) {
					String resouces = json.getString("resource");
					// 占位符形如 ${名称:默认值}，取默认值作为可替换内容
					int start = resouces.indexOf("${");
					// This local end shadows the field, so the field keeps the value read from the
					// JSON end key.
					int end = resouces.indexOf("}");
					// Only the first "${" and the first "}" are used. For example, "Hi
					// ${name:Tom}!" gives replaceable {"Tom"} and original "Hi Tom!". With no
					// colon nothing is set, and with several colons only the part after the first
					// colon is kept.
					if(start >= 0 && end > start){
						String source = resouces.substring(start, end+1);
						String[] repls = resouces.substring(start + 2, end).split(":");
						if(repls.length > 1){
							replaceable = new String[1];
							replaceable[0] = repls[1];
							original = resouces.replace(source, repls[1]);
						}
					}
				}
			}

	}
}
