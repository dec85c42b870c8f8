/*
 * Shows a dialog of contact choices and sends each tap to an outside destination: the shop choice
 * opens a web page, the WeChat choice copies an account name to the clipboard and offers to launch
 * WeChat, the QQ choice opens a chat through a QQ URI, and cancel closes the dialog. Each target
 * value is picked the same way: the caller's argument (shop only) or the cached app config first,
 * then a string resource. Views are looked up in onCreate, so the click handlers only work once
 * the dialog has been created and shown.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.iflytek.common.system.ClipboardHelper;
import com.iflytek.common.system.ThirdPartyAppHelper;
import com.iflytek.common.system.UrlOpener;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.uvoice.peiyinsoftware.R;

public class PlatformShareDialog extends BaseDialog implements View.OnClickListener{

	private Context context;
	private String shareUrl;
	private View taobaoView;
	private View wxView;
	private View qqView;
	private View cancelView;
	
	public PlatformShareDialog(Context context,String shareUrl){
		super(context);
		this.context = context;
		this.shareUrl = shareUrl;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realanchor_platform_dialog);
		
		taobaoView = findViewById(R.id.taobaoview);
		wxView = findViewById(R.id.wxview);
		qqView = findViewById(R.id.qqview);
		cancelView = findViewById(R.id.cancel);
		
		taobaoView.setOnClickListener(this);
		wxView.setOnClickListener(this);
		qqView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view==taobaoView){
			onTaobaoClick();
		}else if(view==wxView){
			onWeixinClick();
		}else if(view==qqView){
			onQqClick();
		}else if(view==cancelView){
			this.dismiss();
		}
	}
	
	/**
	 * Chooses the shop URL in this order: the constructor's shareUrl, then shops_url from the
	 * cached config, then the shopurl resource. The URL is opened only when the chosen value is
	 * non-empty, and the dialog stays open afterward.
	 */
	private void onTaobaoClick() {
		String url = this.shareUrl;
		if(StringUtils.isEmpty(url)) {
			AppBaseConfigResult config = CacheForEverHelper.getAppBaseConfig();
			if(config!=null && StringUtils.isNotEmpty(config.shops_url)) {
				url = config.shops_url;
			}else {
				url = getContext().getString(R.string.shopurl);
			}
		}
		if(StringUtils.isNotEmpty(url)) {
			UrlOpener.openUrl(getContext(), url);
		}
	}
	
	/**
	 * 关注微信公众号
	 */
	private void onWeixinClick() {
		boolean installed = ThirdPartyAppHelper.isWeChatInstalled(context); 
		if(!installed){
			Toast.makeText(context.getApplicationContext(), "您尚未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String account = getContext().getString(R.string.wx_account);
		AppBaseConfigResult config = CacheForEverHelper.getAppBaseConfig();
		if(config!=null && StringUtils.isNotEmpty(config.weixin_account)) {
			account = config.weixin_account;
		}
		ConfirmDialog dialog = new ConfirmDialog(getContext(), getContext().getString(R.string.add_wxaccount_tips), null, false);
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {	
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onConfirm() {
				openUri("weixin://");
			}
		});
		dialog.show();
		
		ClipboardHelper.copyToClipboard(context,account);
	}
	
	private void onQqClick() {
		boolean installed = ThirdPartyAppHelper.isQqInstalled(context); 
		if(!installed){
			Toast.makeText(context.getApplicationContext(), "您尚未安装QQ", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String qq = getContext().getString(R.string.peiyinge_QQ);
		AppBaseConfigResult config = CacheForEverHelper.getAppBaseConfig();
		if(config!=null && StringUtils.isNotEmpty(config.qq)) {
			qq = config.qq;
		}
		// The chosen number fills the uin parameter of the chat URI that is handed to openUri.
		openUri(String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s", qq));
	}
	
	/**
	 * Fires an implicit intent carrying only the URI as data; FLAG_ACTIVITY_NEW_TASK lets it start
	 * from a non-activity context, and any exception, such as no app handling the scheme, is
	 * dropped so the tap just does nothing.
	 */
	private void openUri(String uri) {
		try{
			Intent i = new Intent();  
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			i.setData(Uri.parse(uri));
			getContext().startActivity(i);
		}catch (Exception e) {}
	}

}
