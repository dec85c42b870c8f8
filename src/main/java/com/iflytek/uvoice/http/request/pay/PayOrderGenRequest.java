/*
 * Builds the authorized pay_order_gen request that creates a payment order for a work. Two
 * constructors take the values directly, and one of them defaults vipOn to true. The third
 * constructor fills the values from DiyH5AudioParams, the device serial number and a fixed works
 * type. getRequestData writes every field, adds some keys only when a condition holds, and hands
 * the speaker list to RequestJsonBuilder under pay_order_speakers. No constructor sets the public
 * fields payType, level and videoTplId, so a caller must assign them before the request data is
 * built; otherwise they stay 0, 0 and null.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.common.util.DeviceUtils;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.create.diyh5.DiyH5AudioParams;
import com.iflytek.uvoice.http.parser.pay.PayOrderGenParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

import java.util.ArrayList;

/**
 * 生成支付单接口
 *
 */
public class PayOrderGenRequest extends AuthorizedRequest {
	
	public PayOrderGenRequest(ResultCallback cb, String orderName,
			String worksId, String sn, int worksType,
			ArrayList<PayOrderSpeaker> payOrderSpeakers, int genType, int sceneNo) {
		//vipOn 默认都使用VIP 价格
		this(cb, orderName, worksId, sn, worksType, payOrderSpeakers, genType, true, sceneNo);
	}
	
	public PayOrderGenRequest(ResultCallback cb, String orderName,
							  String worksId, String sn, int worksType,
							  ArrayList<PayOrderSpeaker> payOrderSpeakers, int genType, boolean vipOn, int sceneNo) {
		super(cb, "pay_order_gen");
		this.orderName = orderName;
		this.worksId = worksId;
		this.sn = sn;
		this.worksType = worksType;
		this.payOrderSpeakers = payOrderSpeakers;
		this.genType = genType;
		this.vipOn = vipOn;
		this.sceneNo = sceneNo;
	}

	/**
	 * H5定制发音人制作
	 * @param orderName
	 * @param worksId
	 * @param params
	 * @param delEndPage
	 * @param cb
	 */
	public PayOrderGenRequest(String orderName,
							  String worksId, DiyH5AudioParams params, int delEndPage, ResultCallback cb){
		// Field initializers run after this super call, so genType is already 1, vipOn true and
		// sourceType 2 before the body below; delEndPage and sceneNo start at 0.
		super(cb, "pay_order_gen");
		this.orderName = orderName;
		this.worksId = worksId;
		this.sn = DeviceUtils.getSn();
		worksType = 8;
		this.delEndPage = delEndPage;
		// With params null, the speaker list stays null and genType keeps its default 1. With
		// params.scene null, sceneNo stays 0, and since only -1 suppresses it, scene_no 0 is still
		// sent.
		if(null != params){
			payOrderSpeakers = new ArrayList<>();
			payOrderSpeakers.add(params.payOrderSpeaker);
			genType = params.gen_type;
			if(null != params.scene){
				sceneNo = params.scene.getSceneNo();
			}
		}
		vipOn =  true;
	}
	
	/**
	 * 订单名称
	 */
	public String orderName;
	/**
	 * 作品ID
	 */
	public String worksId;
	/**
	 * 序列号
	 */
	public String sn;
	/**
	 * 作品类型
	 */
	public int worksType;
	/**
	 * 生成类型 默认为1
	 */
	public int genType = 1;
	/**
	 * 支付方式
	 */
	public int payType;
	/**
	 * 类型标识
	 */
	public int sourceType = 2;
	public int level;
	/**
	 * 视频模板ID
	 */
	public String videoTplId;
	/**
	 * 是否VIP价格
	 */
	public boolean vipOn = true;
	
	/**
	 * 发音人信息
	 */
	public ArrayList<PayOrderSpeaker> payOrderSpeakers;
	
	private int delEndPage;

	private int sceneNo;

	@Override
	public String getRequestData() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("order_name", orderName);
		params.addStringParam("works_id", worksId);
		params.addStringParam("works_type", String.valueOf(worksType));
		params.addStringParam("gen_type", String.valueOf(genType));
		params.addStringParam("pay_type", String.valueOf(payType));
		params.addStringParam("sn", sn);
		params.addStringParam("source_type", String.valueOf(sourceType));
		params.addIntParam("level", level);
		params.addStringParam("video_tpl_id", videoTplId);
		// support_delay is always 1. vip_on is added only when vipOn is true, so false means the
		// key is absent rather than sent as 0.
		params.addIntParam("support_delay", 1);
		params.addIntParam("del_end_page", delEndPage);
		if(vipOn){
			params.addIntParam("vip_on", 1);
		}

		// The value -1 means no scene: sceneNo -1 leaves scene_no out, while 3 adds scene_no 3.
		if (sceneNo !=-1){
			params.addIntParam("scene_no", sceneNo);
		}
		return new RequestJsonBuilder().toJsonString(params, payOrderSpeakers, "pay_order_speakers");
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		return new Pay_order_genResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new PayOrderGenParser();
	}
}
