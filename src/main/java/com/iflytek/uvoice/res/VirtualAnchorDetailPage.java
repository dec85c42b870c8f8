/*
 * Shows a detail page for a list of speakers: a horizontal card pager with one card per speaker,
 * and below it a paged list of the current speaker's works and, for type 1 speakers, their prices.
 * When the pager settles on a card, selectPosition cancels pending requests, rebinds a fresh list
 * adapter and either loads works and prices from the caches or first fetches the speaker's detail.
 * Every HTTP answer arrives through the single onResult, which matches the answer's request
 * against the stored request fields, so a request whose field was cancelled and cleared is
 * ignored. The create button returns the chosen speaker to the caller or opens the creation page.
 * The player service's state drives the play button on the current card.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.RoundedBackgroundHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.SpeakerPriceListRequest;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.SpeakerWorksQryRequest;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.result.FreeWorksQueryResult;
import com.iflytek.uvoice.http.result.SpeakerQryResult;
import com.iflytek.uvoice.http.result.SpeakerWorksQryResult;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.iflytek.uvoice.res.adapter.VirtualAnchorDetailAdatper;
import com.iflytek.uvoice.res.presenter.CreateWorkPresenter;
import com.iflytek.uvoice.utils.VipUtil;
import com.iflytek.widget.VipDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VirtualAnchorDetailPage extends BasePlayerPage implements View.OnClickListener,
        ResultCallback, VirtualAnchorDetailAdatper.OnWorksActionListener, XRecyclerView.LoadingListener {
    /**
     * Holds the card pager and works list; showError hides it while the error view is visible and
     * shows it again on success.
     */
    private View contentLayout;

    private TextView createButton;
    private XRecyclerView recyclerView;
    private VirtualAnchorDetailAdatper detailAdapter;
    private LinearLayoutManager layoutManager;
    private View errorView;
    private TextView errorTextView;

    /**
     * Last page reported by onPageSelected; it is applied only when the pager scroll goes idle.
     */
    private int selectedPage;
    /**
     * Index in speakers of the current speaker. The constructor resets an out-of-range value to 0,
     * and selectPosition overwrites it on each card change.
     */
    private int position;
    /**
     * The three request fields are also identity keys for onResult dispatch; each cancel method
     * clears its field so a late answer matches nothing.
     */
    private SpeakerQryRequest speakerRequest;
    private SpeakerWorksQryRequest worksRequest;
    /**
     * Request for the next works page; on success its pageIndex becomes worksResult.mCurPageIndex.
     */
    private SpeakerWorksQryRequest moreWorksRequest;

    /**
     * Works pages loaded so far for the current speaker. It is the same object stored in
     * worksCache, so pages appended by addList also extend the cached entry.
     */
    private SpeakerWorksQryResult worksResult;

    private Speaker speaker;
    private ArrayList<Speaker> speakers;
    /**
     * Chooses the branch in openCreatePage: return the speaker to the caller, or start the
     * creation page.
     */
    private boolean returnsResult;
    /**
     * True only after playSpeakerAudio starts the card's preview audio. Works playback and page
     * changes clear it, so the card button does not show progress for other audio played by the
     * shared player.
     */
    private boolean playing;

    /**
     * Cleared after the first inflate so inflateErrorView inflates the stub only once.
     */
    private ViewStub queryFailedViewStub;

    private UserVipInfoRequest vipInfoRequest;
    private FreeWorksQueryRequest freeWorksRequest;

    private SpeakerPriceListRequest priceRequest;
    /**
     * In-memory works results keyed by speaker_no, filled from CacheManager or network answers.
     */
    private Map<String, SpeakerWorksQryResult> worksCache = new HashMap<>();
    /**
     * Price lists keyed by speaker_no. openCreatePage also reads them and passes null when no
     * prices were loaded for the speaker.
     */
    private Map<String, Speaker_price_listResult> priceCache = new HashMap<>();

    /**
     * When position is outside speakers, position becomes 0 and speaker stays null until
     * selectPosition reads speakers.get(position) in createContentView.
     */
    public VirtualAnchorDetailPage(AnimationActivity activity, ArrayList<Speaker> speakers, int position, boolean isForResult) {
        super(activity);
        returnsResult = false;
        playing = false;
        this.speakers = speakers;
        this.position = position;
        if (this.position >= 0 && this.position < this.speakers.size()) {
            speaker = this.speakers.get(this.position);
        }else{
            this.position = 0;
        }
        this.returnsResult = isForResult;
    }

    private ViewPager cardPager;

    /**
     * Order matters: initViews must create the recycler view before bindAdapter attaches an
     * adapter, and selectPosition sets speaker, which the pager setup below checks.
     */
    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(activity).inflate(R.layout.virtualanchor_detail_layout, null);
        initViews(root);

        bindAdapter();

        selectPosition(this.position);

        cardPager = (ViewPager) root.findViewById(R.id.anchor_card_pager);
        cardPager.setPageTransformer(true, new CardScaleTransformer());
        if (speaker != null) {

            if (2 == speaker.speaker_type) {
                SunflowerHelper.startTimer(activity, "");
            } else if (1 == speaker.speaker_type) {
                SunflowerHelper.startTimer(activity, "");
            }

            // One page per speaker. Each page view is tagged with its speaker_no so
            // updatePlayButtonState and handleSpeakerResult can find the current card with
            // findViewWithTag.
            cardPager.setAdapter(new PagerAdapter() {

                @Override
                public int getCount() {
                    return speakers.size();
                }


                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View rootView = LayoutInflater.from(activity).inflate(R.layout.virtualanchor_detail_header_page_item, container, false);
                    container.addView(rootView);
                    // Only the speaker data is read here; the play button's click in fillCard
                    // passes the page field position at click time as the index.
                    Speaker currentSpeaker = speakers.get(position);
                    fillCard(currentSpeaker, rootView);

                    rootView.setTag(currentSpeaker.speaker_no);
                    return rootView;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            });

            // setCurrentItem runs on a later message of the main looper, after createContentView
            // has returned the view; it uses the field position chosen by selectPosition.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    cardPager.setCurrentItem(position);
                }
            });

            // onPageSelected only records the page; the reload is done once the scroll is idle, so
            // a fling across several cards triggers a single selectPosition.
            cardPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectedPage = position;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Runs on every idle state, including when a drag returns to the same card,
                    // which reloads that card's works and prices from cache or network.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        playing = false;
                        updatePlayButtonState();
                        selectPosition(selectedPage);
                    }
                }
            });
        }
        return root;
    }

    /**
     * A null rootView, for example when findViewWithTag finds no instantiated card, leaves nothing
     * to fill. Speakers without an image URL get the placeholder drawable, and only the first
     * label is shown as a tag.
     */
    private void fillCard(final Speaker speaker, View rootView) {
        if (rootView == null) {
            return;
        }
        SimpleDraweeView headerImg = (SimpleDraweeView) rootView.findViewById(R.id.header_img);
        if (!StringUtils.isNotEmpty(speaker.img_url)) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.auther_img);
            headerImg.setImageDrawable(drawable);
        } else {
            FrescoCacheUtil.loadImage((DraweeView) headerImg, speaker.img_url);
        }
        TextView nameText = (TextView) rootView.findViewById(R.id.anchor_name);
        nameText.setText(speaker.speaker_name);
        TextView tagText = (TextView) rootView.findViewById(R.id.anchor_tag);
        if (speaker.labels != null && speaker.labels.size() > 0 && speaker.labels.get(0) != null) {
            tagText.setVisibility(View.VISIBLE);
            VirtualAnchorAdapter.bindLabel(new RoundedBackgroundHelper(activity),speaker.labels.get(0),tagText);
        } else {
            tagText.setVisibility(View.GONE);
        }
        TextView vipFreeTag = (TextView) rootView.findViewById(R.id.tag_vip_free);
        boolean vipFreeTagVisible = VipUtil.isVipFree(speaker);
        vipFreeTag.setVisibility(vipFreeTagVisible?View.VISIBLE:View.GONE);
        TextView dialectText = (TextView) rootView.findViewById(R.id.anchor_dialect);
        dialectText.setText(speaker.speaker_language);
        TextView categoryText = (TextView) rootView.findViewById(R.id.anchor_category);
        categoryText.setText(speaker.speaker_specialty);
        PlayButton playButton = (PlayButton) rootView.findViewById(R.id.play);
        playButton.setPlayStatusIcon(R.drawable.anchor_list_play_start);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index passed is the page field position, the current selection, not this
                // card's page index.
                playSpeakerAudio(speaker, position);
            }
        });
        playButton.setContentSize(DensityUtils.dipToPx(42.0F, activity));

    }


    /**
     * 根据播放器状态刷新当前卡片上的播放按钮
     */
    private void updatePlayButtonState() {
        // The button shows loading for OPENING or PREPARE, progress for PLAYING, and the play icon
        // otherwise. Loading or progress appears only when currentItem is set, the player's
        // current URL equals speaker.audio_url and playing is true. Any other player state also
        // clears playing. Exceptions, such as a null speaker or a missing card, are printed and
        // the button is left unchanged.
        try {
            View rootView = cardPager.findViewWithTag(speaker.speaker_no);
            if (rootView == null) {
                return;
            }
            PlayButton playbutton = (PlayButton) rootView.findViewById(R.id.play);

            playbutton.setPauseBgImg(R.drawable.list_play_pause);
            PlayableItem playableItem = currentItem;
            boolean showProgress = false;
            boolean showLoading = false;
            if (playableItem != null) {
                PlayerService playerService = PlayerServiceHelper.getPlayerService();
                if (playerService != null) {
                    playableItem = playerService.getCurrentItem();
                    MusicPlayer.PlayState playState = playerService.getState();
                    // Comparing URLs keeps the card from reacting to a works item playing through
                    // the same player.
                    if (playableItem != null && speaker != null && playableItem.getUrl() != null && playableItem.getUrl().equals(speaker.audio_url) &&
                            playing) {
                        if (playState == MusicPlayer.PlayState.OPENING || playState == MusicPlayer.PlayState.PREPARE) {
                            showLoading = true;
                            showProgress = false;
                        } else if (playState == MusicPlayer.PlayState.PLAYING) {
                            showProgress = true;
                            showLoading = false;
                        } else {
                            playing = false;
                            showProgress = false;
                            showLoading = false;
                        }
                    } else {
                        showProgress = false;
                        showLoading = false;
                    }
                }
            }
            if (showProgress) {
                playbutton.showProgress(PlayerServiceHelper.getPlayerService().getDuration());
            } else if (showLoading) {
                playbutton.showLoading();
            } else {
                playbutton.setPlayStatusIcon(R.drawable.anchor_list_play_start);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load-more is enabled with this page as listener, so reaching the list end calls onLoadMore.
     */
    private void initViews(View root) {
        contentLayout = root.findViewById(R.id.content_layout);
        recyclerView = (XRecyclerView) root.findViewById(R.id.recyclerview);
        createButton = (TextView) root.findViewById(R.id.create_btn);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int type) {
                super.onScrollStateChanged(recyclerView, type);
                if (speaker != null) {
                }
            }
        });

        createButton.setOnClickListener(this);
        updateCreateButtonText();

        queryFailedViewStub = (ViewStub) root.findViewById(R.id.query_failed_view_stub);
        IDataTracker.reportEvent("", null);
    }

    /**
     * Speaker types other than 1 and 2 leave the button's previous text in place.
     */
    private void updateCreateButtonText() {
        if (speaker != null) {
            if (speaker.speaker_type == 1) {
                createButton.setText(R.string.create_withvirtualanchor_tips);
            } else if (speaker.speaker_type == 2) {
                createButton.setText(R.string.create_withrealanchor_tips);
            }
        }
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    /**
     * 显示网络错误或无资源错误，或隐藏错误视图
     */
    private void showError(boolean show, boolean isNetFailed) {
        if (show) {
            inflateErrorView();
            if (errorTextView == null || errorView == null) {
                return;
            }
            if (isNetFailed) {
                errorTextView.setText(R.string.net_fail_tip);
            } else {
                errorTextView.setText(R.string.no_resource_try_click_again);
            }
            contentLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The error view is also a click target: onClick sends it to requestSpeakerDetail as a retry.
     */
    private void inflateErrorView() {
        if (errorView == null && queryFailedViewStub != null) {
            errorView = queryFailedViewStub.inflate();
            errorTextView = (TextView) errorView.findViewById(R.id.empty_image);
            errorView.setOnClickListener(this);
            queryFailedViewStub = null;
        }
    }

    /**
     * A new adapter is created for each speaker, which drops the previous speaker's works;
     * loadWorks then adds the current speaker's works to this fresh adapter.
     */
    private void bindAdapter() {
        detailAdapter = new VirtualAnchorDetailAdatper(activity, speaker, this);
        recyclerView.setAdapter(detailAdapter);
    }

    @Override
    public void onDialogEvent(DialogCallback host, int eventId) {

    }

    /**
     * Cancelling the dialog with id 0 drops the pending detail and works requests; their fields
     * are cleared, so any answer that still arrives is ignored by onResult.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (((DialogCallback) dialog).getDialogId() == 0) {
            cancelSpeakerRequest();
            cancelWorksRequest();
        }
    }

    /**
     * When requestMoreWorks sends nothing (no speaker, no first page or no further pages), the
     * list is told through b().
     */
    @Override
    public void onLoadMore() {
        if (!requestMoreWorks()) {
            recyclerView.b();
        }
    }

    /**
     * 获取播音员详细信息
     */
    private void requestSpeakerDetail() {
        if (speaker != null) {
            cancelSpeakerRequest();
            speakerRequest = new SpeakerQryRequest(this, speaker.speaker_no);
            speakerRequest.send(activity);
            showDialog(-1, true, -1);
        }
    }

    private void cancelSpeakerRequest() {
        if (speakerRequest != null) {
            speakerRequest.cancel();
            speakerRequest = null;
        }
    }


    /**
     * 获取虚拟播音员详细的价格列表
     */

    private void loadPrices() {
        if (speaker != null && 1 == speaker.speaker_type) {
            Speaker_price_listResult rlt = priceCache.get(speaker.speaker_no);
            if (null != rlt && rlt.size() > 0) {
                speaker.realPrices = rlt.speakerPrices;
                detailAdapter.notifyDataSetChanged();
            } else {
                cancelPriceRequest();
                priceRequest = new SpeakerPriceListRequest(this, speaker.speaker_no, 20, 0);
                priceRequest.send(activity);
            }
        }

    }


    private void cancelPriceRequest() {
        if (priceRequest != null) {
            priceRequest.cancel();
            priceRequest = null;
        }
    }


    /**
     * 获取播音员配音作品
     */
    private void loadWorks() {
        if (speaker != null) {
            SpeakerWorksQryResult rlt = worksCache.get(speaker.speaker_no);
            if (null == rlt || rlt.size() <= 0) {
                rlt = CacheManager.getSpeakerWorks(speaker.speaker_no);
                if (rlt != null && rlt.size() > 0) {
                    worksCache.put(speaker.speaker_no, rlt);
                }
            }

            if (null != rlt && rlt.size() > 0) {
                dismissDialog();
                worksResult = rlt;
                detailAdapter.addWorks(rlt.works);
            } else {
                cancelWorksRequest();
                worksRequest = new SpeakerWorksQryRequest(this, 0, 20, true, speaker.speaker_no);
                worksRequest.send(activity);
            }
        }
    }

    private void cancelWorksRequest() {
        if (worksRequest != null) {
            worksRequest.cancel();
            worksRequest = null;
        }
    }

    private void cancelMoreWorksRequest() {
        if (moreWorksRequest != null) {
            moreWorksRequest.cancel();
            moreWorksRequest = null;
            // the list leaves its loading state, so the next speaker's list may load more
            recyclerView.a(1);
        }
    }

    /**
     * For example, with mCurPageIndex 0 this requests page index 1; on success
     * handleMoreWorksResult sets mCurPageIndex to 1 from the request's pageIndex.
     */
    private boolean requestMoreWorks() {
        if (speaker == null || worksResult == null || worksResult.hasMore() == false) {
            return false;
        } else {
            moreWorksRequest = new SpeakerWorksQryRequest(this, worksResult.mCurPageIndex + 1, 20, false, speaker.speaker_no);
            moreWorksRequest.send(activity);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == errorView) {
            requestSpeakerDetail();
        } else if (v == createButton) {
            onCreateClick();
        }
    }

    /**
     * Type 1 speakers go to openCreatePage and type 2 speakers open a share dialog with their
     * shop_mobile_url; other types do nothing.
     */
    private void onCreateClick() {
        if (speaker == null) {
            return;
        }
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("", speaker.speaker_name);
        maps.put("", speaker.speaker_no);
        maps.put("", String.valueOf(position));
        if (1 == speaker.speaker_type) {
            openCreatePage(speaker);
        } else if (2 == speaker.speaker_type) {
            new PlatformShareDialog(activity,speaker.shop_mobile_url).show();
        }
    }

    /**
     * Passed to VipDialog as its second listener; opens the VIP page.
     */
    private View.OnClickListener createClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            VipUtil.openVipPage(v.getContext(), 0);
        }
    };

    /**
     * what 0 is the answered path: a successful VIP lookup opens the creation page, while a
     * non-VIP or failed lookup queries free works and keeps the dialog showing until
     * freeWorksListener. Any other what dismisses the dialog and opens the creation page.
     */
    private ResultCallback vipInfoListener = new ResultCallback() {
        @Override
        public void onResult(BaseHttpResult result, int what) {
            if (what == 0) {
                UserVipInfoRequestResult vipInfoRequestResult = (UserVipInfoRequestResult) result;
                boolean canUse = vipInfoRequestResult.requestSuccess() && VipUtil.isVip(vipInfoRequestResult);
                if (canUse) {
                    dismissDialog();
                    openCreatePage(speaker);
                } else {
                    requestFreeWorks();
                }
            } else {
                dismissDialog();
                openCreatePage(speaker);
            }
        }
    };

    private void cancelVipInfoRequest() {
        if (vipInfoRequest != null) {
            vipInfoRequest.cancel();
        }
    }

    private void requestFreeWorks() {
        cancelFreeWorksRequest();
        freeWorksRequest = new FreeWorksQueryRequest(freeWorksListener);
        freeWorksRequest.send(activity);
    }

    private void cancelFreeWorksRequest() {
        if (freeWorksRequest != null) {
            freeWorksRequest.cancel();
        }
    }

    /**
     * A successful answer offers the free works dialog; a failed request or any nonzero what opens
     * the creation page directly.
     */
    private ResultCallback freeWorksListener = new ResultCallback() {
        @Override
        public void onResult(BaseHttpResult result, int what) {
            dismissDialog();
            if (what == 0) {
                FreeWorksQueryResult freeWorksResult = (FreeWorksQueryResult) result;
                if (freeWorksResult.requestSuccess()) {
                    showFreeWorksDialog(freeWorksResult);
                } else {
                    openCreatePage(speaker);
                }
            } else {
                openCreatePage(speaker);
            }
        }
    };

    /**
     * When returning a result, the speaker goes under "speakers" and its cached price list under
     * "price", which is null when no prices were loaded. In both branches stopIfPlaying runs after
     * the result is set or the activity is started, so preview audio does not keep playing.
     */
    private void openCreatePage(Speaker speaker) {
        if (returnsResult) {
            Intent intent = new Intent();
            intent.putExtra("speakers", speaker);
            intent.putExtra("price",priceCache.get(speaker.speaker_no));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            stopIfPlaying();
        } else {
            Intent intent = CreateWorkPresenter.createIntent(activity, null, speaker, null, Integer.MIN_VALUE, null, null, null, priceCache.get(speaker.speaker_no), null 
                  , 3);
            intent.putExtra("fromtype", 2);
            activity.startActivityWithAnim(intent, R.anim.push_left_in,
                    R.anim.push_right_out);
            stopIfPlaying();
        }
    }

    /**
     * Dispatch is by request identity. A result whose request was cancelled or replaced matches
     * none of the fields and is dropped.
     */
    @Override
    public void onResult(BaseHttpResult result, int what) {
        if (result.getHttpRequest() == speakerRequest) {
            handleSpeakerResult(result, what);
        } else if (result.getHttpRequest() == worksRequest) {
            handleWorksResult(result, what);
        } else if (result.getHttpRequest() == moreWorksRequest) {
            handleMoreWorksResult(result, what);
        } else if (result.getHttpRequest() == priceRequest) {
            handlePriceResult(result, what);
        }
    }

    /**
     * what 1 and 2 both show the network error view. Any other what is read as an answer, and a
     * failed or speaker-less answer shows the no-resource error with its retry click.
     */
    private void handleSpeakerResult(BaseHttpResult result, int what) {
        if (what == 1) {
            dismissDialog();
            showError(true, true);
        } else if (what == 2) {
            dismissDialog();
            showError(true, true);
        } else {
            SpeakerQryResult re = (SpeakerQryResult) result;
            if (re.requestSuccess() && re.speaker != null) {
                showError(false, false);
                // The detailed speaker replaces the list entry at position, keeping the size
                // unchanged, so the pager count stays the same and later selections find
                // hasRequest set and skip the detail request.
                this.speaker = re.speaker;
                // The card is refilled in place when its view exists; fillCard ignores a null
                // lookup.
                fillCard(speaker, cardPager.findViewWithTag(speaker.speaker_no));
                bindAdapter();
                this.speaker.hasRequest = true;
                speakers.remove(position);
                speakers.add(position, speaker);
                updateCreateButtonText();

                loadWorks();
                loadPrices();
            } else {
                dismissDialog();
                showError(true, false);
            }
        }
    }

    /**
     * The dialog is dismissed on every outcome. Only a successful non-empty page is saved to
     * CacheManager and worksCache; an empty or failed answer leaves the fresh adapter empty.
     */
    private void handleWorksResult(BaseHttpResult result, int what) {
        dismissDialog();
        if (what == 0) {
            SpeakerWorksQryResult re = (SpeakerWorksQryResult) result;
            if (re.requestSuccess() && re.size() > 0) {
                worksResult = re;
                CacheManager.saveSpeakerWorks(worksResult, speaker.speaker_no);
                worksCache.put(speaker.speaker_no, worksResult);
                recyclerView.a();
                detailAdapter.addWorks(re.works);
                if (!worksResult.hasMore()) {
                    recyclerView.b();
                } else {
                    recyclerView.a(1);
                }
            }

        }
    }

    /**
     * what 1 and 2 show network-exception and timeout toasts. A successful page is appended to
     * worksResult, and through it to the cached entry, and to the adapter. An empty page is
     * treated as the end of the list, and a failed answer shows the server message.
     */
    private void handleMoreWorksResult(BaseHttpResult result, int what) {
        if (what == 1) {
            showToastRes(R.string.network_exception_retry_later);
            recyclerView.a(-1);
        } else if (what == 2) {
            showToastRes(R.string.network_timeout);
            recyclerView.a(-1);
        } else {
            SpeakerWorksQryResult re = (SpeakerWorksQryResult) result;
            if (re.requestSuccess()) {
                if (re.size() > 0) {
                    worksResult.addList(re.works);
                    // Falls back to 0 when the more-works field was cleared before this answer was
                    // handled.
                    worksResult.mCurPageIndex = moreWorksRequest != null ? moreWorksRequest.pageIndex : 0;
                    detailAdapter.addWorks(re.works);
                    if (!worksResult.hasMore()) {
                        recyclerView.b();
                    } else {
                        recyclerView.a(1);
                    }
                    worksCache.put(speaker.speaker_no, worksResult);
                } else {
                    recyclerView.b();
                }
            } else {
                showToast(re.getMessage());
                recyclerView.a(0);
            }
        }
    }

    /**
     * The field is cleared first, so a repeated answer for this request is ignored.
     */
    private void handlePriceResult(BaseHttpResult result, int what) {
        cancelPriceRequest();
        if (what == 0) {
            Speaker_price_listResult listResult = (Speaker_price_listResult) result;
            if (listResult.requestSuccess() && listResult.size() > 0) {
                SpeakerPrice price = listResult.speakerPrices.get(0);
                if (null != price) {
                    // selectPosition does not cancel price requests, so an answer can arrive after
                    // the card changed; the speaker_id check on the first entry keeps it from
                    // being attached to, or cached for, the wrong speaker.
                    if (null != price.speaker_id && price.speaker_id.equals(speaker.speaker_no)) {
                        speaker.realPrices = listResult.speakerPrices;
                        detailAdapter.notifyDataSetChanged();
                        priceCache.put(speaker.speaker_no, listResult);
                    }
                }
            }
        }
    }

    /**
     * Precondition: position is a valid index into speakers, or get throws. Playback stops and a
     * fresh adapter is bound before loading; hasRequest decides between the cached load and a
     * detail request first.
     */
    public void selectPosition(int position) {
        // a request still on its way for the previous speaker is dropped: its answer is not this one's
        cancelSpeakerRequest();
        cancelWorksRequest();
        cancelMoreWorksRequest();
        this.position = position;
        speaker = speakers.get(this.position);
        stopIfPlaying();
        updateCreateButtonText();
        bindAdapter();
        if (speaker.hasRequest) {
            loadWorks();
            loadPrices();
        } else {
            requestSpeakerDetail();
        }
    }

    /**
     * playing is set before updatePlayButtonState so the card can show loading or progress for
     * this URL. A missing or empty audio_url does nothing.
     */
    public void playSpeakerAudio(Speaker speaker, int index) {
        if (speaker == null || !StringUtils.isNotEmpty(speaker.audio_url)) {
            return;
        }
        playing = true;
        int ret = playUrl(speaker.audio_url, index, 1);
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("", speaker.speaker_name);
        maps.put("", speaker.speaker_no);
        maps.put("", String.valueOf(index));

        updatePlayButtonState();
        if (ret == 1) {

            if (detailAdapter != null) {
                updateCreateButtonText();
            }

            Speaker currentSpeaker = this.speaker;
        }
    }

    /**
     * Clears playing so the card's button does not show this works audio, which plays through the
     * same player, as its own preview.
     */
    @Override
    public void onWorksPlayClick(Works works, int index) {
        if (works == null || !StringUtils.isNotEmpty(works.audio_url)) {
            return;
        }
        playing = false;
        Map<String, String> maps = new HashMap<String, String>();
        if (speaker != null) {
            maps.put("", speaker.speaker_name);
            maps.put("", speaker.speaker_no);
        }
        maps.put("", works.works_id);
        maps.put("", works.works_name);
        maps.put("", String.valueOf(index));
        playUrl(works.audio_url, index, 2);
    }

    /**
     * Only works of type 1 speakers open the works player, with the works and from.key 4.
     */
    @Override
    public void onWorksItemClick(Works works, int index) {
        if (works == null) {
            return;
        }
        Map<String, String> maps = new HashMap<String, String>();
        if (speaker != null) {
            maps.put("", speaker.speaker_name);
            maps.put("", speaker.speaker_no);
        }
        maps.put("", works.works_id);
        maps.put("", works.works_name);
        maps.put("", String.valueOf(index));
        if (speaker.speaker_type == 1) {
            Intent intent = new Intent(activity, WorksPlayActivity.class);
            intent.putExtra("works", works);
            intent.putExtra("from.key", 4);
            activity.startActivityWithAnim(intent, R.anim.push_left_in,
                    R.anim.push_right_out);
        }
    }

    /**
     * Only type 1 speakers open the category page, given a Tag carrying the clicked tag name.
     */
    @Override
    public void onWorksTagClick(Works works, String tag, int index) {

        if (activity == null || tag == null) {
            return;
        }
        Map<String, String> maps = new HashMap<String, String>();
        if (speaker != null) {
            maps.put("", speaker.speaker_name);
            maps.put("", speaker.speaker_no);
        }
        maps.put("", works.works_id);
        maps.put("", works.works_name);
        maps.put("", String.valueOf(index));
        maps.put("tag_c_n", tag);
        if (1 == speaker.speaker_type) {
            Intent intent = new Intent(activity, CategoryDetailActivity.class);
            Tag tab = new Tag();
            tab.setTagName(tag);
            intent.putExtra("extra_tag", tab);
            activity.startActivityDefaultAnim(intent);

        }
    }

    /**
     * Each player callback refreshes both the card's button and the whole works list so item play
     * buttons follow the player state.
     */
    @Override
    protected void onPlayerStart() {
        updatePlayButtonState();
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlayerStop() {
        updatePlayButtonState();
        detailAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onPlaybackError() {
        updatePlayButtonState();
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode,
                                        Intent data) {

    }

    /**
     * Cancels the VIP and free works queries so their listeners do not open pages after the
     * controller is destroyed.
     */
    @Override
    public void onDestroyController() {
        super.onDestroyController();
        cancelVipInfoRequest();
        cancelFreeWorksRequest();
        if (speaker != null) {
            if (1 == speaker.speaker_type) {
                SunflowerHelper.endTimer(activity, "", "");
            } else if (2 == speaker.speaker_type) {
                SunflowerHelper.endTimer(activity, "", "");
            }
        }
    }

    @Override
    protected void onPlayerBuffering() {
        updatePlayButtonState();
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlayerPause() {
        updatePlayButtonState();
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * Scale falls off linearly with distance from centre: scale = 0.25 * (1 - |position|) + 0.75,
     * so position 0 gives 1.0, ±0.5 gives 0.875 and ±1 gives 0.75. Farther pages shrink further,
     * for example ±2 gives 0.5.
     */
    private final static class CardScaleTransformer
            implements ViewPager.PageTransformer {
        private static float MIN_SCALE = 0.75f;
        private static float MAX_SCALE = 1f;

        public CardScaleTransformer() {
        }

        @Override
        public void transformPage(View view, float position) {
            float scaleFactor = (MAX_SCALE - MIN_SCALE) * (1 - Math.abs(position)) + MIN_SCALE;
            // Left pages pivot on their right edge and right pages on their left edge, so
            // shrinking pulls the neighbours toward the centre card instead of away from it.
            if (position < 0) {
                ViewCompat.setPivotX(view, view.getWidth());
                ViewCompat.setPivotY(view, view.getHeight() / 2);
            } else if (position == 0) {
                ViewCompat.setPivotX(view, view.getWidth() / 2);
                ViewCompat.setPivotY(view, view.getHeight() / 2);
            } else {
                ViewCompat.setPivotX(view, 0);
                ViewCompat.setPivotY(view, view.getHeight() / 2);
            }
            ViewCompat.setScaleX(view, scaleFactor);
            ViewCompat.setScaleY(view, scaleFactor);
        }
    }

    /**
     * The speaker listener opens the creation page for the speaker held by the dialog, and
     * createClickListener opens the VIP page. freeWorksResult.count is passed to the dialog.
     */
    private void showFreeWorksDialog(FreeWorksQueryResult freeWorksResult) {
        VipDialog freeWorksDialog = new VipDialog(activity, new VipDialog.SpeakerClickListener(speaker) {

            @Override
            public void onClick(View v) {
                openCreatePage(getSpeaker());
            }
        }, createClickListener, freeWorksResult.count);
        freeWorksDialog.show();

    }

}
