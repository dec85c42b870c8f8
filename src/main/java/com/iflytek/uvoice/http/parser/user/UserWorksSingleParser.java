/*
 * Turns a response string into a User_works_qry_singleResult. The shared base-field parse runs
 * first and fills result.body. The body JSON is then read for an optional works object, a percent
 * and a remaining time.
 */
package com.iflytek.uvoice.http.parser.user;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

import java.io.IOException;

public class UserWorksSingleParser extends BaseResultParser {

	@Override
	public BaseResult parse(String content) throws IOException {
		
		User_works_qry_singleResult result = new User_works_qry_singleResult();
		// result.body is read just below, so this base parse has to fill it first.
		parserBaseParam(result, content);
		
		if(StringUtils.isNotEmpty(result.body)) {
			
			JSONObject jsonObject = JSONObject.parseObject(result.body);
			// Each key is optional. An absent key leaves that result field untouched.
			if(jsonObject.containsKey("user_works")) {
				result.user_works = new UserWorks(jsonObject.getJSONObject("user_works"));
			}
			
			if(jsonObject.containsKey("percent")) {
				// The value is read as a string before NumberUtils.toInt, because fastjson's
				// getString also returns a plain number such as 42 as "42".
				result.percent = NumberUtils.toInt(jsonObject.getString("percent"));
			}
			
			if(jsonObject.containsKey("remaining_time")) {
				result.remaining_time = NumberUtils.toInt(jsonObject.getString("remaining_time"));
			}
		}
		
		return result;
	}
}
