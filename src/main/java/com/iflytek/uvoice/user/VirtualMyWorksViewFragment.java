/*
 * Hosts a two-tab pager of the user's works: audio works at index 0 and H5 works at index 1. It
 * reads a scene, from_type and loc_video from its arguments and builds the child pages, reusing
 * any the child fragment manager restored. Tab changes keep the pager, indicators, text colours,
 * red points and the shared new-works flag in step. Once the activity exists it may open a given
 * tab and upload cached offline synthesis results. Back and edit-mode questions go to the page of
 * the current tab. The tab bar is hidden while the H5 page handles back, and is shown again only
 * when support_video is "1".
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.controlview.NoScrollViewPager;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.OfflineQryParm;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.create.OfflineWorkParmCache;
import com.iflytek.uvoice.create.diyh5.works.H5WorksFragment;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.FeatureHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.WorksSynthRetOfflineRequest;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 * 我的作品页，聚合声音作品与H5作品两个标签页
 */
public class VirtualMyWorksViewFragment extends BaseFragment implements View.OnClickListener {
	
	private Scene scene;
	/**
	 * Index 0 holds the audio page and index 1 the H5 page. The casts in selectTab, handleBack,
	 * isInEditMode and onActivityResult depend on this order.
	 */
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

	private TextView[] tabViews = new TextView[2];
	private View[] tabIndicator = new View[2]; //底部下标
	
	/**
	 * Starts at 0, so an early selectTab(0) only clears the audio red point and the flag and skips
	 * the pager and indicator update.
	 */
	private int currentTab = 0;
	private int locVideo = -1;
	private int fromType = -1;
	
	private NoScrollViewPager viewPager;
	private View tabBar;
	private View h5RedPoint;
	private View audioRedPoint;
	private View videoRedPoint;
	
	private boolean supportVideo = true; //是否支持显示视频作品页

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			selectTab(index);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = getArguments();
		if(null != b) {
			scene = (Scene) b.getSerializable(Scene.KEY);
			fromType = b.getInt("from_type");
			// Bundle.getInt gives 0 for a missing key. So arguments without loc_video select the
			// audio tab, and -1 remains only when there are no arguments at all.
			locVideo = b.getInt("loc_video");
		}
		
		// 是否支持显示视频作品页
		supportVideo = TextUtils.equals("1", getString(R.string.support_video));
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Starts an analytics event here, which onDestroy closes by ending the timer for the same
		// id pair.
		SunflowerHelper.logEvent(activity, "0801000_06");
		View contentView = inflater.inflate(R.layout.activity_myworks_virtual, container, false);
		return contentView;
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		tabBar = v.findViewById(R.id.ll_tab);
		viewPager = (NoScrollViewPager) v.findViewById(R.id.viewpager_works);
		videoRedPoint = v.findViewById(R.id.iv_video_redpoint);
		audioRedPoint = v.findViewById(R.id.iv_audio_redpoint);
		h5RedPoint = v.findViewById(R.id.iv_h5_redpoint);
		tabViews[0] = (TextView) v.findViewById(R.id.tv_audio);
		tabViews[1] = (TextView) v.findViewById(R.id.tv_h5);
		tabIndicator[0] = v.findViewById(R.id.audio_indicator);
		tabIndicator[1] = v.findViewById(R.id.h5_indicator);
		// Must run after viewPager is found, because findRestored looks pages up through the
		// pager, and before the adapter receives the list.
		initFragments();
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragments));
		// Red points are only evaluated when no tab was requested. The video red point shows only
		// when new works exist and new video works exist too.
		if(locVideo == -1) {
			if(FeatureHelper.getInstance().hasNewWorks()) {
				selectTab(0);
				if(FeatureHelper.getInstance().hasNewVideoWorks()) {
					videoRedPoint.setVisibility(View.VISIBLE);
				}
			} else {
				FeatureHelper.getInstance().hasNewVideoWorks();
			}
		}
		
		for(int i = 0; i < 2; i++) {
			tabViews[i].setOnClickListener(this);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Tab selection and the uploads wait until the activity exists and the views and pages are
		// built.
		onInitData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public int getCurrentTab() {
		return currentTab;
	}
	
	private void initFragments() {
		// 声音作品
		// After a recreation the child fragment manager holds the pages the pager shows, under the adapter's tags.
		BaseFragment audioFragment = (BaseFragment) MyFragmentPagerAdapter.findRestored(getChildFragmentManager(), viewPager, 0);
		if (audioFragment == null) {
			audioFragment = new AudioWorksFragment();
		}
		// Arguments are attached only when a scene was passed. work_id and qry_order_state come
		// from the host activity's intent, not from this fragment's arguments.
		if (null != scene) {
			Bundle b = new Bundle();
			b.putSerializable(Scene.KEY, scene);
			b.putSerializable("work_id", activity.getIntent().getStringExtra("work_id"));
			b.putBoolean("qry_order_state", activity.getIntent().getBooleanExtra("qry_order_state", false));
			b.putInt("qry_type", 1);
			b.putInt("from_type",fromType);
			audioFragment.setArguments(b);
		}
		fragments.add(0, audioFragment);

		// H5 作品
		H5WorksFragment h5Fragment = (H5WorksFragment) MyFragmentPagerAdapter.findRestored(getChildFragmentManager(), viewPager, 1);
		if (h5Fragment == null) {
			h5Fragment = new H5WorksFragment();
		}
		fragments.add(1, h5Fragment);
	}
	
	/**
	 * The red point and the new-works flag are cleared for tabs 0 and 1 even when that tab is
	 * already current. Notifying the pages, moving the pager and restyling only happen when the
	 * index changes. For example, going from 0 to 1 shows indicator 1 in client_color and hides
	 * indicator 0, which turns gray.
	 */
	private void selectTab(int index) {
		if(index == 0){
			audioRedPoint.setVisibility(View.GONE);
			FeatureHelper.getInstance().newWorksFlag = false;
		}else if(index == 1){
			h5RedPoint.setVisibility(View.GONE);
			FeatureHelper.getInstance().newWorksFlag = false;
		}
		
		if(currentTab != index) {
			// 切换Tab时通知各作品页
			((AudioWorksFragment) fragments.get(0)).onTabSwitched();
			((H5WorksFragment) fragments.get(1)).onTabSwitched();
			if(supportVideo) {
				((H5WorksFragment) fragments.get(1)).onTabSwitched();
			}

			showTabBar();
			viewPager.setCurrentItem(index);
			currentTab = index;
			for(int i = 0; i < 2; i++) {
				if(i == index) {
					tabIndicator[i].setVisibility(View.VISIBLE);
					tabViews[i].setTextColor(activity.getResources().getColor(R.color.client_color));
				} else {
					tabIndicator[i].setVisibility(View.INVISIBLE);
					tabViews[i].setTextColor(activity.getResources().getColor(R.color.gray));
				}
			}
		}
	}
	
	@Override
	protected void onInitData() {
		// Only loc_video 0 or 1 picks a tab. Any other value leaves the default.
		if(locVideo == 0) {
			selectTab(0);
		} else if(locVideo == 1){
			selectTab(1);
		}
		// Callers passing from_type 10 skip the offline upload.
		if(fromType != 10) {
			uploadCachedOrders();
		}
		
	}
	
	/**
	 * Sends one request per cached entry, all started together, and skips null entries. An entry
	 * is removed from the cache only when its request succeeds, so failed ones remain for the next
	 * time this runs.
	 */
	private void uploadCachedOrders() {
		OfflineWorkParmCache offline = CacheForEverHelper.getOfflineWork();
		if (offline == null || offline.list.isEmpty()) {
			return;
		}
		final int size = offline.list.size();
		for (int i = 0; i < size; i++) {
			final OfflineQryParm parm = offline.list.get(i);
			if (parm == null) {
				continue;
			}
			final WorksSynthRetOfflineRequest req = new WorksSynthRetOfflineRequest(new ResultCallback() {
				@Override
				public void onResult(BaseHttpResult result, int httpStatusCode) {
					BaseResult base = (BaseResult) result;
					if (base.requestSuccess()) {
						CacheForEverHelper.removeOfflineWork(parm);
					}
				}
			}, parm.works_id, parm.audio_url, parm.audio_duration, parm.bgmusic_url);
			req.start(activity);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only request code 1 with RESULT_OK counts. The audio page is told at once, while the
		// toast is delayed by 200 ms on handler2.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			handler2.postDelayed(new Runnable() {
				@Override
				public void run() {
					showToastRes(R.string.qroutput_scan_success);
				}
			}, 200);
			((AudioWorksFragment) fragments.get(0)).onScanSuccess();
		}
	}

	/**
	 * Lets the current tab's page consume back if it wants to, and otherwise calls exit(false) on
	 * it. When the H5 page handles back, the tab bar is hidden as well.
	 */
	public void handleBack() {
		if(currentTab == 0) {
			if(((AudioWorksFragment) fragments.get(0)).needsBackHandling()) {
				((AudioWorksFragment) fragments.get(0)).handleBack();
			} else {
				((AudioWorksFragment) fragments.get(0)).exit(false);
			}
		} else if(1 == currentTab) {
			if(((H5WorksFragment) fragments.get(1)).needsBackHandling()) {
				((H5WorksFragment) fragments.get(1)).handleBack();
				hideTabBar();
			} else {
				((H5WorksFragment) fragments.get(1)).exit(false);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == tabViews[0]) {
			selectTab(0);
			
		} else if(v == tabViews[1]) {
			selectTab(1);
			
		}
	}

	@Override
	public void onDialogClick(DialogCallback dlg, int which) {
		
	}
	
	public Boolean isInEditMode(){
		// Shows the tab bar again (only when video is supported) before reporting the current
		// page's edit mode. Any tab index other than 0 or 1 reports false.
		showTabBar();
		if (currentTab == 0) {
			return ((AudioWorksFragment) fragments.get(0)).isInEditMode();
		}else if(1 == currentTab) {
			return ((H5WorksFragment) fragments.get(1)).isInEditMode();
		}
		return false;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		
	}
	
	public void hideTabBar() {
		tabBar.setVisibility(View.GONE);
		// Also locks swiping, so the hidden tabs cannot be reached by dragging. showTabBar undoes
		// both, but only when video is supported.
		viewPager.setNoScroll(true);
	}
	private void showTabBar() {
		if (supportVideo) {
			tabBar.setVisibility(View.VISIBLE);
			viewPager.setNoScroll(false);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		SunflowerHelper.endTimer(this.activity, "0801000_07", "0801000_06");
	}
	
	/**
	 * Bound to the thread that constructs the fragment. It is used to post the delayed scan toast.
	 */
	protected final Handler handler2 = new Handler();
}
