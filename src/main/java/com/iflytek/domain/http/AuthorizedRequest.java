/*
 * Base class for multipart POST requests that need the access token. startRequest first asks
 * AuthorizeManager whether the token is valid; if it isn't, the request waits as a listener and is
 * sent from onAuthorized. getBody builds the form from version and appid and, when encryptEnabled
 * is set, adds a time stamp, a salt, the AES-encrypted payload and a digest signature. Subclasses
 * give the payload through getRequestData and may add parts in prepareParams. handleResult catches
 * status 40003, clears the token and waits for a new one at most twice.
 */
package com.iflytek.domain.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.iflytek.common.util.DeviceUtils;
import com.iflytek.common.util.DigestUtil;
import com.iflytek.common.util.EncodingUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.domain.authorizeapi.CryptoUtils;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.AuthorizeInfo;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpPostRequest;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.framework.http.UrlBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;

/**
 * @Description 需要访问令牌授权的multipart POST请求
 */
public abstract class AuthorizedRequest extends HttpPostRequest implements
		AuthorizeManager.AuthorizeListener {

	/**
	 * 是否开启加密
	 */
	public static boolean encryptEnabled = true;
	
	/**
	 * The application context, kept so the request can be resent from callbacks.
	 */
	private Context context;
    
    /**
     * Token put in the header at send time; handleResult compares it with the current one to see
     * whether the token was renewed in the meantime.
     */
    private String token;

    /**
     * Number of re-authorizations already made for this request after status 40003; capped at 2.
     */
    private int reauthCount;
    
    /**
     * Kept so that a resend after authorization uses the same id.
     */
    private int requestId;

    /**
     * Entity from the latest getBody; its content type carries the multipart boundary that matches
     * the written bytes.
     */
    private HttpEntity requestEntity;

    /**
     * Recreated in every getBody call; subclasses add parts to it in prepareParams.
     */
    public MultipartEntityBuilder multipartBuilder;

    @Override
    protected void deliverResponse(Object response) {
        handleResult((BaseHttpResult) response);
    }

    public AuthorizedRequest(ResultCallback listener, String method) {
        // buildUrl is static because it runs before the superclass constructor.
        super(buildUrl(method, null), listener, method);
        initMultipart();
    }
    
    public AuthorizedRequest(ResultCallback listener, String method, String path) {
        super(buildUrl(method, path), listener, method);
        initMultipart();
    }
    
    private void initMultipart() {
        multipartBuilder = MultipartEntityBuilder.create();
        multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        multipartBuilder.setCharset(Charset.forName("UTF-8"));
    }
    
    // 添加头信息
    private void addHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        // Built again on every send, so the header's time field reflects each attempt.
        String headerParam = new RequestJsonBuilder().buildHeaderParams().toJSONString();
        LogUtil.debug("headerParam", "headerParam = " + headerParam);

        headers.put("base-param", headerParam);

        if (AuthorizedRequest.encryptEnabled) {
            // The token is captured here at send time, and handleResult later compares it with the
            // current token.
            token = AuthorizeInfo.getInstance().token;
            headers.put("token", token);
        }

        setHeaders(headers);
    }

    /**
     * A null or empty path is left out of the URL.
     */
    public static String buildUrl(String method, String path) {
        UrlBuilder builder = new UrlBuilder();
        builder.setHost(AppConfig.appKey)
                .setEndpoint(method);
        
        if (StringUtils.isNotEmpty(path)) {
            builder.setPath(path);
        }
        return builder.build();
    }
    
    @Override
    public String getBodyContentType() {
        // Before getBody has run there is no entity, so the superclass content type is used.
        if (requestEntity != null) {
            return requestEntity.getContentType().getValue();
        }
        return super.getBodyContentType();
    }
    
    @Override
    public final byte[] getBody() throws AuthFailureError {
        // A resend (after a new token, or a retry) builds the body again, without the earlier parts.
        initMultipart();
        ProtocolParams params = new ProtocolParams();

        String channelId = AppConfig.channelId;
        // The "version" part carries the channel id, not an app version.
        params.addStringParam("version", channelId);

        // 产品id
        String appProductId = AppConfig.productId;
        params.addStringParam("appid", appProductId);

        // 包体
        String data = getRequestData();
        LogUtil.debug("post body", "data = " + data);

        String sign = null;
        if (AuthorizedRequest.encryptEnabled) {
            // 时间戳
            long timeStamp = System.currentTimeMillis();
            params.addStringParam("time", String.valueOf(timeStamp));

            // A new salt for each body, so two sends of the same data sign differently.
            String salt = DeviceUtils.generateId();
            params.addStringParam("salt", salt);

            // 加密包体
            try {
                byte[] encryptedData = CryptoUtils.encryptAes(
                        AuthorizeInfo.getInstance().key, data.getBytes("UTF-8"));
                // The encrypted bytes are turned into text with EncodingUtil so they can travel as
                // a form field.
                data = EncodingUtil.encode(encryptedData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String signStr;
            // Example: cache key "k", time 1000, data "d", salt "s", channel "c" and app id "a"
            // give "k1000dsca"; UV products add the server URL at the end.
            if(AppConfig.isUvProduct()) {
                signStr = String.format("%s%s%s%s%s%s%s", getCacheKey(), timeStamp, data, salt,
                        channelId, appProductId, AppConfig.serverUrl);
            } else {
                signStr = String.format("%s%s%s%s%s%s", getCacheKey(), timeStamp, data, salt,
                        channelId, appProductId);
            }
            sign = DigestUtil.digest(signStr);
            // 签名
            params.addStringParam("sign", sign);
        }

        // 包体
        params.addStringParam("data", data);

        ArrayList<ProtocolParams.ProtocolParam> protocolParams = params.getParams();
        int listSize = protocolParams.size();
        StringBody cb = null;
        for (int i = 0; i < listSize; i++) {
            try {
                // Part bodies use the platform default charset, while the builder itself was set
                // to UTF-8.
                cb = new StringBody(protocolParams.get(i).Value, Charset.defaultCharset());
            } catch (UnsupportedEncodingException e) {
                // 不应该发生的异常
                e.printStackTrace();
                cb = null;
            }
            if (cb != null) {
                multipartBuilder.addPart(protocolParams.get(i).Name, cb);
            }
        }

        // Called after the protocol parts, so subclass parts come after "data".
        prepareParams();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestEntity = multipartBuilder.build();
            requestEntity.writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If writing fails, whatever bytes were written so far are returned, which may be none.
        return bos.toByteArray();
    }
    
    /**
     * The payload string; it is encrypted and signed when encryptEnabled is set.
     */
    abstract public String getRequestData();

    /**
     * 子类可以覆盖该方法添加multipart参数
     */
    public void prepareParams() {
    }
	
	@Override
	public void startRequest(Context context, int requestId) {
		// A null context sends nothing and calls no callback.
		if (context == null) {
			return;
		}
		this.context = context.getApplicationContext();

		if (AuthorizedRequest.encryptEnabled) {
			// 请求id
			this.requestId = requestId;

			// 添加访问令牌授权监听器
			boolean authorized = AuthorizeManager.getInstance(this.context).addListener(this);
			// When the token isn't ready, nothing is sent now; AuthorizeManager calls onAuthorized
			// later, and that re-enters this method.
			if (authorized) {
				addHeaders();
				super.startRequest(this.context, requestId);
			}
		} else {
			addHeaders();
			super.startRequest(this.context, requestId);
		}
	}

	@Override
	public void onAuthorized() {
	    // Goes back through startRequest, which checks the token again and waits once more if it
	    // has become invalid.
	    startRequest(context, requestId);
	}

	@Override
	public void onAuthorizeFailed() {
	    // A failed token exchange reaches the caller as a timeout.
	    onTimeout();
	}

	@Override
    protected void handleResult(BaseHttpResult result) {
        if (AuthorizedRequest.encryptEnabled) {
    		// 处理特殊的请求错误包
    		if (result != null && result instanceof BaseResult && ((BaseResult) result).needReauthorize()) {
    			String token = AuthorizeInfo.getInstance().token;
    			// If the current token still ends with the one this request sent, the token was
    			// not renewed, so this request clears it and starts an exchange; otherwise another
    			// request already got a new token and this one is just resent.
    			if (token != null && token.endsWith(this.token)) {
    				// Example: the first two 40003 replies each start a re-authorization; a third
    				// falls through to super.handleResult.
    				if (reauthCount < 2) {
    					reauthCount++;
    					if (timeoutHandler != null) {
    						// Everything queued on the inherited timeoutHandler is cleared before
    						// the request waits for a new token.
    						timeoutHandler.removeCallbacksAndMessages(null);
    					}
    					// Clearing AuthorizeInfo makes addListener see an invalid token and start
    					// an exchange if none is running.
    					AuthorizeInfo.getInstance().clear();
    					AuthorizeManager.getInstance(context).addListener(this);
    					return;
    				}
    			} else {
    				startRequest(context, requestId);
    				return;
    			}
    		}
        }
		super.handleResult(result);
	}
}
