/*
 * Reports a scanned QR code to the server under "comm_qrcode_scanned", sending sn, op_type and
 * res_id together, and expects only a plain BaseResult back.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;

public class QrcodeScannedRequest extends AuthorizedRequest{

	/**
	 * Set from the a-prefixed constructor arguments and never changed afterwards.
	 */
	private String sn;
    private int opType;
    private String resId;
 
	public QrcodeScannedRequest(ResultCallback l,String aSn, int aOpType, String aResId) {
		super(l, "comm_qrcode_scanned");
        sn = aSn;
        opType = aOpType;
        resId = aResId;
	}
	
	/** 创建一个空的结果对象 **/
	@Override
	public BaseHttpResult createEmptyResult() {
		return new BaseResult();
	}

	/** 获取返回值解析器 **/
	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new BaseResultParser();
	}

	@Override
	public String getRequestData() {
		ProtocolParams p = new ProtocolParams();
		// All three values go out unconditionally: strings are passed to addStringParam as given,
		// with no null check here, and op_type travels as an int.
		p.addStringParam("sn", sn);
		p.addIntParam("op_type", opType);	
		p.addStringParam("res_id", resId);
        RequestJsonBuilder rjb = new RequestJsonBuilder();

		return rjb.toJsonString(p);
	}
}
