package com.iflytek.pay;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayHelper {
	//支付结果:支付成功
	public static String CODE_SUCCESS = "0";
	//支付结果:支付失败
	public static String CODE_FAILURE = "-1";
	//支付结果:支付取消
	public static String CODE_CANCELLED = "-2";

	public WxPayHelper() {}

	/**
	 * 发送微信支付请求
	 * @param context 上下文
	 * @param appid 应用id
	 * @param partnerId 商铺id,参考微信信息
	 * @param prepayId 预订单id
	 * @param nonceStr 随机字符串,参考微信信息
	 * @param timeStamp 时间戳,参考微信信息
	 * @param packageValue 包名,参考微信信息
	 * @param sign 签名,参考微信信息
	 * @return 1:已发起支付请求;0:未安装微信
	 */
	public int sendWxPayRequest(Context context,String appid, String partnerId,String prepayId,String nonceStr,String timeStamp,String packageValue,String sign) {
		// 获取微信接口
		IWXAPI api = WXAPIFactory.createWXAPI(context, appid,false);
		// Without the WeChat app there is nothing to hand the request to, so return 0 before
		// building a PayReq.
		if(!api.isWXAppInstalled()){
			return 0;
		}
		try {
			PayReq request = new PayReq();
			request.appId = appid;
			request.partnerId = partnerId;  
			request.prepayId= prepayId;  
			request.nonceStr= nonceStr;
			request.packageValue= packageValue;
			request.timeStamp= timeStamp;  
			request.sign= sign;  
			api.sendReq(request);
		} catch (Exception e) {
		} 
		// 1 only means a request was handed off; it says nothing about the payment outcome.
		return 1;
	}
}
