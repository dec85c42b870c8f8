/*
 * Runs the launch screen: on a first run it shows a four-page guide pager and waits for its start
 * button, and otherwise it shows a splash image and opens the home tab on its own after 1500 ms.
 * All deferred work goes through messageHandler on the main thread: message 0 starts the services,
 * message 1 opens the home tab, and message 2 opens a push target. onCreate builds the views,
 * queues message 0 and then sets up the SDKs, so the services start only after onCreate returns. A
 * push message in the launch intent clears the pending messages and queues message 2 in place of
 * the timed jump home. Each exit path starts the next activity and then calls finish.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.CollectionUtils;
import com.iflytek.common.util.PrefsUtil;
import com.iflytek.common.util.log.CrashHandler;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.idata.Collector;
import com.iflytek.idata.JsonCallback;
import com.iflytek.libhttp.HttpConfig;
import com.iflytek.libhttp.interceptor.InterceptorConfig;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.ChannelResources;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.push.PushMessage;
import com.iflytek.uvoice.service.UVoiceService;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends AnimationActivity implements View.OnClickListener{
    /** 引导页ViewPager **/
    private ViewPager guideViewPager;

    /** 显示引导页的view列表 **/
    private List<View> pageViews = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// The layout must be set before initViews, because every view there is looked up with
    	// findViewById.
    	setContentView(R.layout.splash_layout);

    	initViews();
        LogUtil.init(getApplicationContext(), "", false);
		// The handler runs message 0 only after onCreate returns, so initSdks below has finished
		// before startServices runs.
		messageHandler.obtainMessage(0).sendToTarget();
		
		initSdks();
    }
    
    /**
     * 初始化第三方的sdk
     */
    private void initSdks() {
		UVoiceApplication.getInstance().bindPlayerService(); 
		CacheForEverHelper.init(this);
        CrashHandler.getInstance().init(this);
        // The first DeviceInfo setup uses the activity and false; startServices runs it again with
        // the application and true.
        DeviceInfo.getInstance().init(this, false, "1.0.35", false, "com.uvoice.peiyinsoftware");

        InterceptorConfig.setEnabled(false);
        HttpConfig.setCacheDir(StorageDirs.getCacheFile(this, ""));

        // Collector is set up here before the first event is reported on the next line.
        initIData();
        IDataTracker.reportEvent("", null);
    }

    private void initIData() {
        Collector.Options options = new Collector.Options();
        options.setAppKey(getString(R.string.iData_app_id));
        options.setAutoSend(true);
        options.setChannel(AppConfig.secret);
        options.setAnrEnabled(false);
        options.setCacheEnabled(false);
        options.setNativeCrashEnabled(false);
        options.setThreadCount(3);

        Collector.init(UVoiceApplication.getInstance(), options);
        Collector.setDebugMode(false);
        // Only a non-null online config is logged; a null result is ignored.
        Collector.registerCallback(new JsonCallback() {
            @Override
            public void onResult(JSONObject config) {
                if (config != null) {
                    LogUtil.debug("jsmith", "online config " + config.toString());
                }
            }
        });
    }
    
	/**
	 * Clears cached user and service data, reloads the session, starts the startup requests, and
	 * checks for a push launch last, so that the push path can cancel the timed navigation queued
	 * by initViews.
	 */
	private void startServices() {
		CacheManager.init(getApplication());
		UVoiceApplication.getInstance().clearUserData();
		LogUtil.debug("jsmith", "UVoiceService.clearData");
		UVoiceService.clearData(getApplicationContext());
        initConfig();
    	DeviceInfo.getInstance().init(getApplication(), true, "1.0.35", false, "com.uvoice.peiyinsoftware");
		UVoiceService.requestAtStart(this);
		UVoiceService.qryVideoSynth(this);
		UVoiceService.qryAudioSynth(this);
		UVoiceService.downloadTtf(this);
		checkPushStartMessage();
	}
	
	private void checkPushStartMessage() {
		PushMessage message = (PushMessage) getIntent().getSerializableExtra("from_msg_start_msg");
		if (message != null) {
			// Passing null drops every pending message and callback, including the 1500 ms message
			// 1, so the home tab is not opened on its own; message 2 then fires after 1000 ms.
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler.sendMessageDelayed(messageHandler.obtainMessage(2, message), 1000);
		}

	}
    
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
    /**
     * 初始化相关Views
     */
    private void initViews() {
    	// A missing key counts as a first run; only the guide's start button in onClick stores
    	// false.
    	boolean isFirstRun = PrefsUtil.getPreferences(this, "splash_launch_version3").getBoolean("key_first_launch", true);
    	SimpleDraweeView splashImage = (SimpleDraweeView) findViewById(R.id.splash_imageview);
    	//首次运行
    	if(isFirstRun) {
    		splashImage.setVisibility(View.GONE);
    		guideViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
    		guideViewPager.setVisibility(View.VISIBLE);
    		LinearLayout dotContainer = (LinearLayout)findViewById(R.id.dot_container);
    		dotContainer.setVisibility(View.VISIBLE);
    		// Positions 0 to 2 load drawables user_guide1 to user_guide3, and the inflated last
    		// page makes four pages in all.
    		for(int i = 0; i < 3; i++) {
        		pageViews.add(createGuidePage(i));
        	}
    		pageViews.add(createLastGuidePage());
        	guideViewPager.setAdapter(new GuidePagerAdapter());
    	} else {//不是第一次
    		AppBaseConfigResult appBaseConfig = CacheForEverHelper.getAppBaseConfig();
            // Uses the first cached splash picture when the config has at least one, otherwise a
            // bundled resource URI.
            if (appBaseConfig != null && appBaseConfig.splash_pics != null && appBaseConfig.splash_pics.length > 0) {
                splashImage.setImageURI(Uri.parse(appBaseConfig.splash_pics[0]));
            } else {
                splashImage.setImageURI(Uri.parse("res:///2131231600"));
            }

    		// Only this path schedules the automatic jump home; on a first run the user must press
    		// the start button.
    		messageHandler.sendEmptyMessageDelayed(1, 1500);
    	}
        ImageView firstReleaseImage = (ImageView) findViewById(R.id.first_release);
        firstReleaseImage.setImageResource(ChannelResources.getFirstReleaseLogo());
    }
    
    /**
     * 构建向导页view
     * 
     * @param position
     *            当前向导页的位置
     * @return view
     */
    private View createGuidePage(int position) {
    	
    	SimpleDraweeView pageView = new SimpleDraweeView(this);
    	pageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    	pageView.getHierarchy().setFadeDuration(0);
    	pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	// For position 0 this looks up "user_guide1"; getIdentifier returns 0 when no such
    	// drawable exists, and the page is then left without an image.
    	int id = getResources().getIdentifier(String.format("user_guide%s", (position + 1)), "drawable", getPackageName());
    	if(id != 0)
    		pageView.setImageURI(Uri.parse("res:///" + id));
        return pageView;
    }
    /**
     * 构建最后一个向导页
     * 
     * @return 最后一个向导页的view
     */
    private View createLastGuidePage() {
        View lastPageView = LayoutInflater.from(this).inflate(R.layout.user_guide_last_page, null);
        // The start button routes through onClick, which ends the guide.
        lastPageView.findViewById(R.id.guide_start_btn).setOnClickListener(this);
        SimpleDraweeView pageView = (SimpleDraweeView) lastPageView.findViewById(R.id.guide_last_page_iv);
        pageView.setImageResource(R.drawable.user_guide4);
        return lastPageView;
    }

    private class GuidePagerAdapter extends PagerAdapter{
    	
        /**
         * 判断两个对应位置的object和view是否有关联。
         */
    	@Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        /**
         * 得到要显示的内容的数量
         */
    	@Override
        public int getCount() {
            // The count comes from pageViews, which holds the four pages on a first run.
            return CollectionUtils.size(pageViews);
        }
        /**
         * 加载view到页面中
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Out-of-range positions, or a null container or list, yield null instead of a page.
            if(container != null && pageViews != null && position < pageViews.size()) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }
            return null;
        }
        /**
         * 删除显示位置的某个view
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the instance stays in pageViews and is added again when the
            // pager returns to that position.
            container.removeView((View)object);
        }
    }
    
    /**
     * 初始化配置信息
     */
    private void initConfig() {
    	UserSession.getInstance().loadUserInfo(this);
    }
    
    /**
     * 跳到首页
     */
    private void goToHometab() {
        Intent intent = new Intent(this, HometabActivity.class);
        // A push launch passes its flag and data URI on to the home tab; otherwise the intent
        // carries no extras.
        if (getIntent().getBooleanExtra("isPush", false)) {
            intent.putExtra("isPush", true);
            intent.setData(getIntent().getData());
        }
        startActivityWithAnim(intent, R.anim.push_left_in, -1);
        // Finishing removes the splash screen from the back stack.
        finish();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Drops any pending home or push navigation, so nothing fires after the activity is gone.
    	messageHandler.removeCallbacksAndMessages(null);
    	if(guideViewPager != null) {
	    	guideViewPager.removeAllViews();
	        guideViewPager = null;
    	}
    	if(pageViews != null) {
	        pageViews.clear();
	        pageViews = null;
    	}
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.guide_start_btn) {
        	// The flag is stored before leaving, so the next launch skips the guide; apply writes
        	// it asynchronously.
        	PrefsUtil.getPreferences(this, "splash_launch_version3").edit().putBoolean("key_first_launch", false).apply();
            goToHometab();
        }
    }

    private void startPushTarget(PushMessage message) {
        // Slot 1 stays null unless the push message yields an intent.
        Intent[] intents = new Intent[2];
        intents[0] = new Intent(this, HometabActivity.class);

        if (message != null) {
            Intent intent = message.getIntent(this);
            if (intent != null) {
                intents[1] = intent;
            }
        }
        // When a target exists, the home tab starts first so it sits below the target on the back
        // stack.
        if (intents[1] != null) {
            startActivity(intents[0]);
            startActivity(intents[1]);
        } else {
            startActivity(intents[0]);
        }
        finish();
    }
    private Handler messageHandler = new Handler() {
    	
    	@Override
        public void handleMessage(Message msg) {
    		// 0 starts the services, 1 goes home, 2 opens the push target carried in msg.obj;
    		// other codes are ignored.
    		switch (msg.what) {
			case 0:
				startServices();
				break;
			case 1:
				goToHometab();
				break;
			case 2:
				startPushTarget((PushMessage) msg.obj);
				break; 
			}
        }

	};
}
