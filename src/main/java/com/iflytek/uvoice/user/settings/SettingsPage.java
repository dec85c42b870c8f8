package com.iflytek.uvoice.user.settings;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.common.system.AppVersion;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.upgrade.UpdateManager;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.config.AuthorizeInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.ChannelHelper;
import com.iflytek.uvoice.helper.ProtocolNavigator;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.utils.AppUpgradeChecker;
import com.iflytek.uvoice.utils.LinkUtil;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

public class SettingsPage extends ActivityController implements AdapterView.OnItemClickListener{
	
	private TextView appNameView;
	private TextView versionView;
	//添加用户协议和隐私政策点击
	private TextView protocolView;

	private ListView listView;
	private ArrayList<SettingsItem> items;
	private SettingsAdapter adapter;
	private TextView copyrightView;

	private AppUpgradeChecker upgradeChecker;
	private ChannelHelper upgradeDialogHelper;
	
	private boolean testNetwork = false;

	public SettingsPage(AnimationActivity activity) {
		super(activity);
	}

	@Override
	protected View createContentView() {
		View view = LayoutInflater.from(UVoiceApplication.getInstance()).inflate(R.layout.settings_layout, null);
		appNameView = (TextView) view.findViewById(R.id.appname);
		versionView = (TextView) view.findViewById(R.id.version);
		copyrightView = (TextView) view.findViewById(R.id.copyright);
		protocolView = (TextView) view.findViewById(R.id.userProtocolView);
		
		appNameView.setText(R.string.app_name);
		
		String appVersion = AppVersion.getAppVersionName(activity, activity.getPackageName());
		versionView.setText(String.format(activity.getString(R.string.current_version_format), appVersion));
		
		// listView must be assigned before initMenuItems, which attaches the adapter to it.
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		
		if (UserSession.getInstance().isLoggedIn()) {
			
			testNetwork = true;
		} else {
			testNetwork = false;
		}

		initMenuItems();
		
		// The check runs after initMenuItems because onStatus calls adapter.setNewTipVisible, and
		// adapter is null until initMenuItems has run.
		upgradeChecker = AppUpgradeChecker.getInstance();
		// This startup check and the manual one in onItemClick differ only in the third argument,
		// which is true here and false there.
		upgradeChecker.check(activity, false, true, upgradeCallback);
		
		copyrightView.setText(String.format(activity.getString(R.string.about_copy_right)));

		//用户协议及隐私政策
		String t = activity.getString(R.string.user_protocol_with_symbol) + "及" +activity.getString(R.string.privacy_protocol_with_symbol);
		SpannableString spannableString = new SpannableString(t);
		// This span covers indices 0 to 7, so it matches the agreement label only while that
		// resource is exactly 8 characters long; a longer label would spill into the second span.
		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				//用户协议
				ProtocolNavigator.openUserProtocol(activity);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				//这里的颜色自己设置
				ds.setColor(Color.parseColor(activity.getString(R.string.privacy_color)));
				ds.setUnderlineText(false);
			}
		}, 0, 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		// This span runs from index 9, just past the separator, to the end of the text.
		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				//隐私政策
				ProtocolNavigator.openPrivacyPolicy(activity);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				//这里的颜色自己设置
				ds.setColor(Color.parseColor(activity.getString(R.string.privacy_color)));
				ds.setUnderlineText(false);
			}
		}, 9, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// LinkMovementMethod is needed for ClickableSpan taps to reach onClick; the transparent
		// highlight hides the pressed background.
		protocolView.setMovementMethod(LinkMovementMethod.getInstance());
		protocolView.setHighlightColor(Color.TRANSPARENT);
		protocolView.setText(spannableString);

		return view;
	}
	
	private void initMenuItems(){
		items = new ArrayList<SettingsItem>();
		// List order fixes the positions: row 0 is the upgrade check (type 9), followed by help,
		// contact and rating.
		items.add(new SettingsItem(9, UVoiceApplication.getInstance().getString(R.string.settings_upgrade_check)));
		items.add(new SettingsItem(0, UVoiceApplication.getInstance().getString(R.string.settings_help)));
		items.add(new SettingsItem(2, UVoiceApplication.getInstance().getString(R.string.settings_contactsus)));
		items.add(new SettingsItem(8, UVoiceApplication.getInstance().getString(R.string.settings_score)));
	
		adapter = new SettingsAdapter(activity, items);
		listView.setAdapter(adapter);
	}


	@Override
	public void onResumeController() {
		super.onResumeController();
	}

	@Override
	public CharSequence getTitle() {
		return UVoiceApplication.getInstance().getString(R.string.minetab_about);
	}

	@Override
	public void onActivityResultHandled(int requestCode, int resultCode,
			Intent data) {
		// Request code 1 matches openFeedback, and FeedbackPage sets RESULT_OK only after a
		// successful submit.
		if(requestCode == 1){
			if(resultCode == Activity.RESULT_OK) {
				handler.sendEmptyMessageDelayed(1510, 200);
			}
		}
	}
	
	@Override
	protected void handleMessage2(Message msg) {
		if(msg.what == 1510) {
			showToast("反馈成功");
		}
	}
	
	@Override
	public void onDialogEvent(DialogCallback d, int eventId) {
	}
	
	/**
	 * This field is created with the page object, so it already exists when createContentView
	 * passes it to the checker.
	 */
	UpdateManager.UpdateCallback upgradeCallback = new UpdateManager.UpdateCallback() {
		
		@Override
		public void onDismiss() {
		}
		
		@Override
		public void onUpdate() {
			// This clears the same application-wide upgradeResult that AboutPage reads to show its
			// new-version badge.
			UVoiceApplication.getInstance().getHelper().upgradeResult = null;
		}

		@Override
		public void onStatus(int state) {
			// Any nonzero state shows the badge on the upgrade row; 0 hides it.
			if(state != 0) {//弹框
				adapter.setNewTipVisible(true);
			}else {//非弹框
				adapter.setNewTipVisible(false);
			}
		}
	};
	
	private ChannelHelper.ChannelCallback dialogListener = new ChannelHelper.ChannelCallback() {
	};
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if(((DialogCallback)dialog).getDismissType() == 0) {
			if(upgradeDialogHelper!=null) {
				upgradeDialogHelper.setReady();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position < 0 || position >= items.size()){
			return;
		}
		switch (items.get(position).type) {
		case 0:
			openHelp();
			break;
		case 1:
			openFeedback();
			break;
		case 2:
			openContactUs();
			break;
		case 3:
			openAbout();
			break;
		case 7:
			// Copies the AuthorizeInfo key to the clipboard as plain text labelled 密钥, then
			// confirms with a toast.
			ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setPrimaryClip(ClipData.newPlainText("密钥", AuthorizeInfo.getInstance().key));
			Toast.makeText(activity.getApplicationContext(), "密钥已复制", Toast.LENGTH_SHORT).show();
			break;
		case 8:
			openMarket();
			break;
		case 9:
			// upgradeChecker is null only before createContentView has run.
			if(upgradeChecker != null){
				upgradeChecker.check(activity, false, false, upgradeCallback);
			}
			break;
		default:
			break;
		}
	}
	
	private void openHelp(){
		ProtocolNavigator.openNewUserGuide(activity, R.string.settings_help);
	}
	
	private void openFeedback(){
		Intent intent = new Intent(activity, FeedbackActivity.class);
		// Request code 1 ties the result back to onActivityResultHandled.
		activity.startActivityForResultWithAnim(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
	}
	
	private void openContactUs(){
		AppBaseConfigResult mAppBaseConfigResult = CacheForEverHelper.getAppBaseConfig();
		// The resource URL is used unless the cached config has a non-empty contact_url.
		String url = activity.getString(R.string.contactsus_url);
		if (mAppBaseConfigResult != null
				&& StringUtils.isNotEmpty(mAppBaseConfigResult.contact_url)) {
			url = mAppBaseConfigResult.contact_url;
		}
		Intent intent = new Intent(activity, CommonH5Activity.class);
		intent.putExtra("link_url", LinkUtil.buildUrl(url, activity));
		intent.putExtra("title", activity.getString(R.string.settings_contactsus));
		activity.startActivityDefaultAnim(intent);
	}
	
	/**
	 * 跳转到市场
	 */
	private void openMarket() {
		if(activity != null){
			// 手机应用市场评分功能
			try {
				Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// startActivity throws ActivityNotFoundException when no installed app handles the
				// market scheme; the catch turns that into a toast.
				activity.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
	private void openAbout(){
		Intent intent = new Intent(activity, AboutActivity.class);
		activity.startActivityDefaultAnim(intent);
	}

	
}
