/*
 * Models one voice entry, filled either from a fastjson object or left at its field defaults. The
 * JSON constructor copies each key that is present, converts numeric strings through NumberUtils,
 * and builds Label and SpeakerPrice lists from the labels and ext_field arrays. Price helpers
 * choose between realPrices and realAnchorPrices by speaker_type. The offline checks either
 * compare speaker_code against a string-array resource or read using_mode. The two calc_ getters
 * pass their stored amounts through PayOrder.getYuan.
 */
package com.iflytek.domain.bean;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.AppResources;

import java.io.Serializable;
import java.util.ArrayList;

public class Speaker implements Serializable {

	public static final String KEY = "speaker";
	public static final int SPEAKERTYPE_VIRTUAL = 1;
	public static final int SPEAKERTYPE_REAL = 2;
	public static final int USINGMODE_ONLINE = 0;
	public static final int USINGMODE_OFFLINE = 1;
	
	public String speaker_no;//声音编号
	public String category_id;
	public String speaker_name;//声音名称
	public int speaker_type;//type 类型 1:虚拟人 2:主播
	public String speaker_gender;//性别
	public String img_url;//头像地址
	public String audio_url;//音频地址
	public String mv_url;//MV地址
	public String speaker_language;//支持的语言
	public String speaker_style;//声音风格
	public String speaker_specialty;//擅长领域
	public String default_rate;//默认语速
	/**
	 * Stays "20" when the JSON has no default_volume key. If the key is present with a null value,
	 * this becomes null, because the constructor tests containsKey and not the value.
	 */
	public String default_volume = "20";//默认音量
	public String speaker_desc;//声音描述
	public String price_desc;//价格描述
	public String used_times;//使用次数
	public int used_times_int;//使用次数
	public String pop_level;//人气值
	public ArrayList<Label> labels;//标签

	public String ext_field;//扩展字段
	public ArrayList<SpeakerPrice> realAnchorPrices; //只对主播有效
	public String shop_mobile_url;
	public String shop_pc_url;
	public String shop_product_id;
	/**
	 * Keeps this default only when the key is absent. A present key with a null value makes
	 * speaker_code null, and isOfflineValid then returns false.
	 */
	public String speaker_code = "xiaoyan";//语音合成人ID
	public int speaker_locked;//声音是否锁定
	public int using_mode;//使用模式 0:在线 1:离线

	public boolean watermark;//是否需要水印
	public int is_vip;//是否为vip声音
	public String calc_real_amount;//实际应付金额
	public String calc_source_amount;//原始应付金额
	public String number_desc_info;
	public boolean hasRequest;//是否发起过计算请求
	/**
	 * Stays 50 unless default_pitch is present, in which case it is read with getIntValue rather
	 * than NumberUtils.
	 */
	public int default_pitch = 50;//合成默认音高

	/**
	 * The JSON constructor never fills this list; only ext_field feeds realAnchorPrices, so after
	 * JSON construction alone realPrices is null.
	 */
	public ArrayList<SpeakerPrice> realPrices;//虚拟人价格

	public String getCalc_real_amount() {
		return PayOrder.getYuan(calc_real_amount);
	}

	public String getCalc_source_amount() {
		return PayOrder.getYuan(calc_source_amount);
	}
	
	public int realPriceSize(){
		return realPrices !=null ? realPrices.size() :0;
	}
	public int realAnchorPriceSize(){
		return realAnchorPrices !=null ? realAnchorPrices.size() :0;
	}
	
	/**
	 * 是否包含0元价格
	 * **/
	public boolean virSpeakerFree(){
		// Null or empty realPrices counts as not free. Otherwise any tier with real_amount of 0 or
		// below makes the result true; for example, tiers of 990 and 0 give true.
		if ( !(realPriceSize()>0) )return false;
		for (SpeakerPrice price : realPrices) {
			if (price.real_amount<=0) return true;
		}
		return false;
	}
	
	public Speaker(){}
	/**
	 * @param jobj 单个
	 * **/
	public Speaker(JSONObject jobj) {
		if (jobj.containsKey("speaker_no")) {
			speaker_no = jobj.getString("speaker_no");
		}
		if (jobj.containsKey("category_id")) {
			category_id = jobj.getString("category_id");
		}
		if (jobj.containsKey("speaker_name")) {
			speaker_name = jobj.getString("speaker_name");
		}
		if (jobj.containsKey("speaker_type")) {
			speaker_type = NumberUtils.parseInt(jobj.getString("speaker_type"));
		}
		
		if (jobj.containsKey("speaker_gender")) {
			speaker_gender = jobj.getString("speaker_gender");
		}
		if (jobj.containsKey("img_url")) {
			img_url = jobj.getString("img_url");
		}
		if (jobj.containsKey("audio_url")) {
			audio_url = jobj.getString("audio_url");
		}
		if (jobj.containsKey("mv_url")) {
			mv_url = jobj.getString("mv_url");
		}
		if (jobj.containsKey("speaker_language")) {
			speaker_language = jobj.getString("speaker_language");
		}
		if (jobj.containsKey("speaker_style")) {
			speaker_style = jobj.getString("speaker_style");
		}
		if (jobj.containsKey("speaker_specialty")) {
			speaker_specialty = jobj.getString("speaker_specialty");
		}
		if (jobj.containsKey("default_rate")) {
			default_rate = jobj.getString("default_rate");
		}
		
		if (jobj.containsKey("default_volume")) {
			default_volume = jobj.getString("default_volume");
		}
		if (jobj.containsKey("speaker_desc")) {
			speaker_desc = jobj.getString("speaker_desc");
		}
		if (jobj.containsKey("price_desc")) {
			price_desc = jobj.getString("price_desc");
		}
		if (jobj.containsKey("used_times")) {
			used_times = jobj.getString("used_times");
			// The int copy is parsed from the same string, so used_times and used_times_int always
			// come from one key.
			used_times_int = NumberUtils.parseInt(used_times);
		}
		if (jobj.containsKey("pop_level")) {
			pop_level = jobj.getString("pop_level");
		}

		if (jobj.containsKey("ext_field")) {
			// The raw text is kept even when it is not a JSON array. The try below swallows any
			// parse or cast error, so a bad ext_field leaves realAnchorPrices null, or holding the
			// entries added before the failing element.
			ext_field = jobj.getString("ext_field");
			try {
				JSONArray priceArray = jobj.getJSONArray("ext_field");
				if (priceArray != null) {
					realAnchorPrices = new ArrayList<SpeakerPrice>();
					JSONObject priceJson;
					for (Object object : priceArray) {
						// Each element must be a JSON object; any other element throws, and the
						// catch below absorbs it.
						priceJson = (JSONObject) object;
						realAnchorPrices.add(new SpeakerPrice(priceJson));
					}
				}
			} catch (Exception e) {
				// ext_field的json错误不处理该数据
			}
		}

		if (jobj.containsKey("shop_mobile_url")) {
			shop_mobile_url = jobj.getString("shop_mobile_url");
		}
		if (jobj.containsKey("shop_pc_url")) {
			shop_pc_url = jobj.getString("shop_pc_url");
		}
		if (jobj.containsKey("shop_product_id")) {
			shop_product_id = jobj.getString("shop_product_id");
		}
		if (jobj.containsKey("speaker_code")) {
			speaker_code = jobj.getString("speaker_code");
		}
		if (jobj.containsKey("speaker_locked")) {
			speaker_locked = NumberUtils.parseInt(jobj.getString("speaker_locked"));
		}
		if (jobj.containsKey("using_mode")) {
			using_mode = NumberUtils.parseInt(jobj.getString("using_mode"));
		}
		if (jobj.containsKey("labels")) {
			// Unlike ext_field, this block has no try, so a non-object element fails its cast and
			// throws out of the constructor.
			JSONArray labelArray = jobj.getJSONArray("labels");
			if (labelArray != null) {
				labels = new ArrayList<Label>();
				JSONObject labelJson;
				for (Object object : labelArray) {
					labelJson = (JSONObject) object;
					labels.add(new Label(labelJson));
				}
			}
		}

		if (jobj.containsKey("watermark")) {
			// Only a parsed value of exactly 1 turns watermark on; 0, 2 or any other result leaves
			// it false.
			watermark = NumberUtils.parseInt(jobj.getString("watermark"))==1;
		}

		if (jobj.containsKey("is_vip")) {
			is_vip = jobj.getIntValue("is_vip");
		}

		if (jobj.containsKey("default_pitch")) {
			default_pitch = jobj.getIntValue("default_pitch");
		}
	}
	/**
	 * 资源中配置的离线声音人
	 */
	public static String[] getOffLineSpeakers(Context context){
		// Reads the configured offline speaker codes from app resources; the array is the input
		// that isOfflineValid expects.
		return context.getResources().getStringArray(AppResources.RawResources.tts_speakers);
	}
	public boolean isOfflineValid(String[] offlineSpeakers) {
		// A null or empty array, or an empty speaker_code, means the speaker is not valid offline.
		if (offlineSpeakers ==null || offlineSpeakers.length<=0 || StringUtils.isEmpty(speaker_code)) {
			return false;
		}
		for (String scode : offlineSpeakers) {
			// This is an exact, case-sensitive match: the code "abc" matches the entry "abc" but
			// not "ABC".
			if (speaker_code.equals(scode)) return true;
		}
		return  false;
	}
	/**
	 * 本地是否支持声音人
     */
	public boolean isOfflineSpeaker() {
		// Only using_mode 1 counts. This check is independent of isOfflineValid, which looks at
		// the code list instead.
		return using_mode==USINGMODE_OFFLINE;
	}

	/**
	 * 价格档位个数
	 */
	public int getPriceListCount(){
		// Type 1 uses realPrices; every other value, including 2 and an unset 0, uses
		// realAnchorPrices. For example, a type 2 speaker with three ext_field tiers returns 3.
		if (speaker_type==SPEAKERTYPE_VIRTUAL) {
			return realPriceSize();
		}else{
			return realAnchorPriceSize();
		}
	}

	/**
	 * serialize = false keeps this computed flag out of fastjson output, which would otherwise
	 * treat isChengCheng as a property getter.
	 */
	@JSONField(serialize = false)
    public boolean isChengCheng(){
		// Both the number and the code must match; either one alone returns false.
		return StringUtils.isEquals(speaker_no,"65080") && StringUtils.isEquals(speaker_code,"chengcheng");
	}

	@Override
	public String toString() {
		return "Speaker{" +
				"speaker_no='" + speaker_no + '\'' +
				", category_id='" + category_id + '\'' +
				", speaker_name='" + speaker_name + '\'' +
				", speaker_type=" + speaker_type +
				", speaker_gender='" + speaker_gender + '\'' +
				", img_url='" + img_url + '\'' +
				", audio_url='" + audio_url + '\'' +
				", mv_url='" + mv_url + '\'' +
				", speaker_language='" + speaker_language + '\'' +
				", speaker_style='" + speaker_style + '\'' +
				", speaker_specialty='" + speaker_specialty + '\'' +
				", default_rate='" + default_rate + '\'' +
				", default_volume='" + default_volume + '\'' +
				", speaker_desc='" + speaker_desc + '\'' +
				", price_desc='" + price_desc + '\'' +
				", used_times='" + used_times + '\'' +
				", used_times_int=" + used_times_int +
				", pop_level='" + pop_level + '\'' +
				", labels=" + labels +
				", ext_field='" + ext_field + '\'' +
				", shop_mobile_url='" + shop_mobile_url + '\'' +
				", shop_pc_url='" + shop_pc_url + '\'' +
				", shop_product_id='" + shop_product_id + '\'' +
				", speaker_code='" + speaker_code + '\'' +
				", speaker_locked=" + speaker_locked +
				", using_mode=" + using_mode +
				", watermark=" + watermark +
				", is_vip=" + is_vip +
				", realPrices=" + realPrices +
				", realAnchorPrices=" + realAnchorPrices +
				", calc_real_amount='" + calc_real_amount + '\'' +
				", calc_source_amount='" + calc_source_amount + '\'' +
				", number_desc_info='" + number_desc_info + '\'' +
				", hasRequest=" + hasRequest +
				'}';
	}
}
