package com.iflytek.uvoice.user.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.common.system.AppVersion;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.ChannelHelper;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.utils.LinkUtil;
import com.uvoice.peiyinsoftware.R;

public class AboutPage extends ActivityController implements View.OnClickListener, ChannelHelper.ChannelCallback{
	
	private TextView appNameView;
	private TextView versionView;
	private View upgradeView; //检查版本
	private TextView newVersionView; //有新版本
	private View protocolView;//用户协议
	private TextView copyrightView;//Copyright

	private ChannelHelper upgradeHelper;
	
	public AboutPage(AnimationActivity activity){
		super(activity);
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// Only a cancel with dismiss type 0 calls setReady on the helper; the cast throws
		// ClassCastException if the dialog does not implement DialogCallback.
		if(((DialogCallback)dialog).getDismissType() == 0) {
			if(upgradeHelper!=null) {
				upgradeHelper.setReady();
			}
		}
	}
	@Override
	protected View createContentView() {
		View view = LayoutInflater.from(activity).inflate(R.layout.about_layout, null);
		
		appNameView = (TextView) view.findViewById(R.id.appname);
		versionView = (TextView) view.findViewById(R.id.version);
		upgradeView = view.findViewById(R.id.upgrade_version);
		newVersionView = (TextView) view.findViewById(R.id.newversion);
		protocolView = view.findViewById(R.id.protocol);
		copyrightView = (TextView) view.findViewById(R.id.copyright);
		
		upgradeView.setOnClickListener(this);
		protocolView.setOnClickListener(this);
		
		appNameView.setText(R.string.app_name);
		
		String appVersion = AppVersion.getAppVersionName(activity, activity.getPackageName());
		versionView.setText(String.format(activity.getString(R.string.current_version_format), appVersion));
		
		ChannelHelper.isBaiduChannel();
		
		App_upgradeResult appUpgradeInfo = UVoiceApplication.getInstance().getHelper().upgradeResult;
		// The badge shows for is_need_upgrade 1 or 2; a null result or any other value, such as 0,
		// hides it.
		if (appUpgradeInfo != null && (appUpgradeInfo.is_need_upgrade == 2||appUpgradeInfo.is_need_upgrade == 1)) {
			newVersionView.setVisibility(View.VISIBLE);
		} else {
			newVersionView.setVisibility(View.GONE);
		}
		
		AppBaseConfigResult mAppBaseConfigResult = CacheForEverHelper.getAppBaseConfig();
		// The resource URL is the fallback: a null config or an empty website keeps it.
		String url = activity.getString(R.string.website);
		if (mAppBaseConfigResult != null
				&& StringUtils.isNotEmpty(mAppBaseConfigResult.website)) {
			url = mAppBaseConfigResult.website;
		}
		
		copyrightView.setText(String.format(activity.getString(R.string.about_web_tips), url));
		return view;
	}

	@Override
	public void onActivityResultHandled(int requestCode, int resultCode,
			Intent data) {
		
	}

	@Override
	public void onDialogEvent(DialogCallback d, int eventId) {
		
	}
	
	@Override
	public void onClick(View v) {
		if(v == upgradeView){
			newVersionView.setVisibility(View.GONE);
			ChannelHelper.isBaiduChannel();
			// Clearing the shared result means anything that later reads upgradeResult, including
			// this page when it is rebuilt, no longer shows the badge.
			UVoiceApplication.getInstance().getHelper().upgradeResult = null;
			clearUpgradeState();
		}else if(v == protocolView){
			AppBaseConfigResult mAppBaseConfigResult = CacheForEverHelper.getAppBaseConfig();
			// This uses the same fallback rule as the website: the resource URL is used unless the
			// cached agreement_url is non-empty.
			String url = activity.getString(R.string.protocol_url);
			if (mAppBaseConfigResult != null
					&& StringUtils.isNotEmpty(mAppBaseConfigResult.agreement_url)) {
				url = mAppBaseConfigResult.agreement_url;
			}
			Intent intent = new Intent(activity, CommonH5Activity.class);
			intent.putExtra("link_url", LinkUtil.buildUrl(url, activity));
			intent.putExtra("title", activity.getString(R.string.user_protocol));
			activity.startActivityDefaultAnim(intent);
		}
	}
	
	private void clearUpgradeState() {
	}
	
	@Override
	public CharSequence getTitle() {
		// The title is a fixed string, not read from resources like the other pages' titles.
		return "版本信息";
	}
}
