/*
 * Shows the payment screen for a voice-work order and leaves the actual payment to a
 * PayOrderPlatformFragment hosted in the page's container. The page is built either from a newly
 * generated order, with its speaker, synthesis and music settings, or from the detail of an
 * unfinished order. createContentView inflates the layout, attaches the fragment with the order
 * data in its arguments, and fills the order summary from whichever result is present. The
 * fragment reports back through the listener methods: a platform change relabels the confirm
 * button, and a completed payment marks the page paid, deletes the pending draft on the server and
 * in the local draft table, then opens the works screen. Back presses either finish with a result
 * or ask for confirmation while the fragment has not finished.
 */
package com.iflytek.uvoice.create.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.uvoice.helper.ChannelResources;
import com.iflytek.uvoice.helper.DraftDao;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.pay.Pay_order_Detail_Unfinished_Request;
import com.iflytek.uvoice.http.request.user.UserDraftsDeleteRequest;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MyWorksActivity;
import com.iflytek.uvoice.utils.LinkUtil;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers itself as the fragment's listener in addPlatformFragment, so the fragment's payment
 * events come back to this controller.
 */
public class PayOrderPage extends ActivityController implements
        PayOrderPlatformFragment.PayOrderListener {

    private FragmentManager fragmentManager;
    private PayOrderPlatformFragment platformFragment;
    /**
     * Set by the first constructor; the second constructor leaves it null. bindOrderInfo and
     * refreshPayButton check this field before payDetailResult to decide which source to read.
     */
    private Pay_order_genResult payOrderResult;
    /**
     * Set only by the second constructor, for resuming an unfinished order; its non-null value
     * also stops onDestroyController from ending the timer.
     */
    private Pay_order_Detail_Unfinished_Request.Result payDetailResult;

    private TextView headerText1, headerText2, headerText3;
    private TextView orderNoText, orderNameText, amountSbText, amountRealText,
            anchorNameText, wordCountText, orderTimeText, actTipText;
    private TextView totalWordsText, h5RealAmountText, audioRealAmountText;

    private View anchorLayout;
    private View wordCountLayout;
    private View h5AmountLayout, audioAmountLayout;
    private SimpleDraweeView anchorIcon;
    private TextView payConfirmButton;

    private String workId;
    private Label speakerLabel;
    private Speaker_price_listResult speakerPriceResult;
    private SynthInfo synthInfo;
    private AdvancedParams advancedParams;
    private BgMusic bgMusic;
    private Scene scene;
    private View containerView;
    private String payTypeCode;
    /**
     * Set in onOpenWorks and read by handleBackPress and getResultIntent, so it changes both the
     * back key and the result handed to the caller.
     */
    private boolean paid;//是否已经支付成功

    /**
     * Holds the drafts-delete request still in flight, so requestOrderDetail can cancel it before
     * sending another.
     */
    private UserDraftsDeleteRequest orderRequest;
    /**
     * Draft id to clear after payment; null, empty or "-1" means there is nothing to clear.
     */
    private String pendingWorkId;
    /**
     * Runs OrderIdTask off the UI thread, since that task deletes a row through DraftDao.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Created in onContentCreated, so onOpenWorks and uploadWork depend on content having been
     * created before payment completes.
     */
    private DraftDao workIdHelper;

    /**
     * A value of 8 switches on the per-part amount rows, the openWorks navigation and the result
     * analytics. The second constructor leaves it at 0.
     */
    private int fromType;

    /**
     * Pays a newly generated order.
     */
    public PayOrderPage(AnimationActivity activity,
                        Pay_order_genResult payOrderGenratedResult, String workId,
                        Label speakerLabel, Speaker_price_listResult speakerPriceResult,
                        SynthInfo synthInfo, AdvancedParams advancedParams,
                        BgMusic bgMusic, String pendingWorkId, int type) {
        // Besides storing the arguments, reads the Scene from the hosting activity's intent, so
        // scene stays null when the intent has no Scene.KEY extra.
        super(activity);
        this.payOrderResult = payOrderGenratedResult;
        this.workId = workId;
        this.speakerLabel = speakerLabel;
        this.speakerPriceResult = speakerPriceResult;
        this.synthInfo = synthInfo;
        this.advancedParams = advancedParams;
        this.bgMusic = bgMusic;
        this.scene = (Scene) activity.getIntent().getSerializableExtra(
                Scene.KEY);

        this.pendingWorkId = pendingWorkId;
        this.fromType = type;
    }

    /**
     * Resumes payment of an unfinished order.
     */
    public PayOrderPage(AnimationActivity activity,
                        Pay_order_Detail_Unfinished_Request.Result payDetailResult) {
        // All other order fields stay null and fromType stays 0, so every fromType == 8 branch is
        // skipped for resumed orders.
        super(activity);
        this.payDetailResult = payDetailResult;

    }

    @Override
    protected void onContentCreated() {
        super.onContentCreated();

        // DraftDao is built on the hosting activity.
        workIdHelper = new DraftDao(activity);
    }

    @Override
    public void onDestroyController() {
        super.onDestroyController();
        // The timer is ended only for pages created from a newly generated order.
        if (payDetailResult == null) {
            SunflowerHelper
                    .endTimer(activity, "", "");
        }
    }

    @Override
    protected View createContentView() {
        // Inflated without a parent; the controller framework decides where the returned view is
        // attached.
        View RootView = LayoutInflater.from(activity).inflate(
                R.layout.payorder_layout, null);
        headerText1 = (TextView) RootView.findViewById(R.id.header_text1);
        headerText2 = (TextView) RootView.findViewById(R.id.header_text2);
        headerText3 = (TextView) RootView.findViewById(R.id.header_text3);
        orderNoText = (TextView) RootView.findViewById(R.id.order_no);
        orderNameText = (TextView) RootView.findViewById(R.id.order_name);
        amountSbText = (TextView) RootView.findViewById(R.id.order_amount_sb);
        amountRealText = (TextView) RootView
                .findViewById(R.id.order_amount_real);
        anchorIcon = (SimpleDraweeView) RootView
                .findViewById(R.id.anchor_icon);
        anchorNameText = (TextView) RootView.findViewById(R.id.anchor_name);
        anchorLayout = RootView.findViewById(R.id.anchor_layout);
        wordCountText = (TextView) RootView
                .findViewById(R.id.order_text_count);
        orderTimeText = (TextView) RootView.findViewById(R.id.order_time);
        payConfirmButton = (TextView) RootView
                .findViewById(R.id.pay_confirmbtn);
        totalWordsText = (TextView) RootView.findViewById(R.id.total_words_tv);
        wordCountLayout = RootView.findViewById(R.id.order_text_count_layout);
        h5AmountLayout = RootView.findViewById(R.id.h5_amount_layout);
        h5RealAmountText = (TextView) RootView.findViewById(R.id.h5_real_amount);

        audioAmountLayout = RootView.findViewById(R.id.audio_amount_layout);
        audioRealAmountText = (TextView) RootView.findViewById(R.id.audio_real_amount);
        actTipText = (TextView) RootView.findViewById(R.id.actTip_tv);

        // Tapping confirm only asks the fragment to load and start payment. platformFragment is
        // already assigned by the time a click can arrive, because addPlatformFragment runs later
        // in this same method.
        payConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                platformFragment.tryLoadData();
            }
        });
        containerView = RootView.findViewById(R.id.container);

        RootView.findViewById(R.id.price_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CommonH5Activity.class);

                // The price-notes address comes from resources and is passed through
                // LinkUtil.buildUrl with the activity before CommonH5Activity opens it.
                intent.putExtra("link_url", LinkUtil.buildUrl(activity.getString(R.string.price_notes_url), activity));
                intent.putExtra("title", "");
                activity.startActivity(intent);
            }
        });

        if (scene != null) {
            if (payOrderResult.payOrder.scene_real_amount != 0) {
                switch (payOrderResult.payOrder.works_type) {
                    case 1:
                        activity.getString(R.string.virtual_myworks);
                        break;
                    case 2:
                        activity.getString(R.string.audio_book);
                        break;
                    case 3:
                        activity.getString(R.string.anchor_tab_video);
                        break;
                    default:
                        break;
                }
            }
        }

        // The fragment is added before bindOrderInfo fills the summary views. Both steps must run
        // before the root view is returned, because the confirm listener above uses
        // platformFragment.
        addPlatformFragment();
        bindOrderInfo();
        return RootView;
    }

    private void addPlatformFragment() {
        // The fragment goes into R.id.container inside this page's own layout. The listener is set
        // directly on the instance, not passed through the Bundle, so the fragment gets it only
        // while this object exists.
        fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        platformFragment = new PayOrderPlatformFragment();
        platformFragment.setPayOrderListener(this);
        Bundle bundle = new Bundle();
        // Both order keys are always written, and one of them is null depending on which
        // constructor built the page.
        bundle.putSerializable("payorder_result", payOrderResult);
        bundle.putSerializable("payorder_detail", payDetailResult);
        bundle.putSerializable("speakerlabel", speakerLabel);
        bundle.putSerializable("price", speakerPriceResult);
        bundle.putString("workid", workId);
        bundle.putSerializable("synthinfo", synthInfo);
        bundle.putSerializable("advanced_setup_params", advancedParams);
        bundle.putSerializable("bgmusic", bgMusic);

        // fromType is autoboxed to an Integer and stored as a Serializable, so the fragment must
        // read it back with getSerializable rather than getInt.
        bundle.putSerializable("fromtype", fromType);

        platformFragment.setArguments(bundle);
        transaction.add(R.id.container, platformFragment);
        // commitAllowingStateLoss does not throw if the activity has already saved its state, but
        // the added fragment may then be missing after a restore.
        transaction.commitAllowingStateLoss();
    }

    private void bindOrderInfo() {
        // Filled from whichever result exists. When both are null, only the header and amount
        // setup is skipped and every field below stays at its layout default.
        PayOrder payOrder = null;
        if (payOrderResult != null) {
            payOrder = payOrderResult.payOrder;

            // Only the first speaker of a generated order is shown; with no speakers the whole
            // anchor row is hidden.
            if (payOrderResult.speakersSize() > 0) {
                PayOrderSpeaker speaker = payOrderResult.getSpeaker(0);
                anchorIcon.setImageURI(speaker.speaker_poster);
                anchorNameText.setText(speaker.speaker_name);
            } else {
                anchorLayout.setVisibility(View.GONE);
            }
            // For a new order the top amount comes from getShengbiDiscount. headerText1 and
            // headerText2 are shown here, while the resumed-order branch shows headerText3
            // instead.
            amountSbText
                    .setText(payOrderResult.getShengbiDiscount().getPay_amount());
            headerText1.setVisibility(View.VISIBLE);
            headerText2.setVisibility(View.VISIBLE);
            headerText3.setVisibility(View.GONE);
            actTipText.setText(payOrderResult.activityTip);
            // Works type 8 replaces the second header line with a share-after-payment notice.
            if (payOrder.works_type == 8) {
                headerText2.setText("付费即可进行分享转发");
            }
        } else if (payDetailResult != null) {
            payOrder = payDetailResult.payOrder;

            // For a resumed order the speaker always comes from payDetailResult.speaker; this path
            // has no hide case for the anchor row.
            anchorIcon.setImageURI(payDetailResult.speaker.img_url);
            anchorNameText.setText(payDetailResult.speaker.speaker_name);
            // Takes the first discount with source 3. If none matches, amountSbText keeps its
            // layout text.
            for (PayDiscount payDiscount : payDetailResult.payDiscounts) {
                if (payDiscount.discount_source == 3) {
                    amountSbText.setText(payDiscount.getPay_amount());
                    break;
                }
            }
            headerText1.setVisibility(View.GONE);
            headerText2.setVisibility(View.GONE);
            headerText3.setVisibility(View.VISIBLE);
            if (payOrder.works_type == 8) {
                headerText3.setText("付费即可进行分享转发");
            }
        }

        if (payOrder != null) {
            orderNoText.setText(payOrder.order_no);
            // create_at is parsed as epoch milliseconds; kk prints the hour in the 1-24 range, so
            // midnight shows as 24.
            orderTimeText.setText(DateFormat.format("yyyy年MM月dd日 kk:mm", Long
                    .parseLong(payOrder.create_at)));

            // A count of zero or less hides the word-count row.
            if (payOrder.total_words > 0) {
                wordCountLayout.setVisibility(View.VISIBLE);
                wordCountText.setText(payOrder.total_words + "");
            } else {
                wordCountLayout.setVisibility(View.GONE);
            }
            // A resumed order stores its discounts as an array, wrapped here as a list; a new
            // order already holds them as a list.
            List<? extends PayDiscount> discounts = payDetailResult != null ? Arrays
                    .asList(payDetailResult.payDiscounts) : payOrderResult.payDiscounts;

            // Show the highest pay amount among the eligible discounts
            PayDiscount payDiscountTmp = discounts.get(0);
            // The first entry is the starting candidate even if the filters below would reject it.
            // After that, an entry can replace the candidate only if it is not source 7 and,
            // outside the Huawei channel, not source 101. Example: with entries of 9.90 (source 3)
            // and 12.00 (source 101) on another channel, 9.90 is shown; on the Huawei channel,
            // 12.00 is shown.
            for (PayDiscount payDiscount : discounts) {
                if (ChannelResources.isHuaweiChannel() || payDiscount.discount_source != 101) {
                    if (payDiscount.discount_source != 7) {
                        // Amounts are strings parsed as doubles, so a later entry wins only when
                        // it is strictly larger; on a tie the earlier entry stays.
                        if (Double.parseDouble(payDiscount.getPay_amount()) > Double.parseDouble(payDiscountTmp.getPay_amount())) {
                            payDiscountTmp = payDiscount;
                        }

                    }
                }
            }

            amountRealText.setText("" + payDiscountTmp.getPay_amount() + "");
            orderNameText.setText(payOrder.order_name);

            // For fromType 8 the totals label is blanked and the audio and H5 parts are listed
            // separately. The audio row appears only for a positive audio amount, while the H5 row
            // is always shown and only its text is blanked when the H5 amount is not positive.
            if (fromType == 8) {
                totalWordsText.setText("");
                if (payOrder.audio_real_amount > 0) {
                    audioAmountLayout.setVisibility(View.VISIBLE);
                    // Both placeholders of diy_h5_order_amount receive the same value,
                    // PayOrder.getYuan of the audio amount.
                    audioRealAmountText.setText(String.format(activity.getString(R.string.diy_h5_order_amount), PayOrder.getYuan(payOrder.audio_real_amount), PayOrder.getYuan(payOrder.audio_real_amount)));
                } else {
                    audioAmountLayout.setVisibility(View.GONE);
                }
                h5AmountLayout.setVisibility(View.VISIBLE);
                if (payOrder.h5_real_amount > 0) {
                    h5RealAmountText.setText(String.format(activity.getString(R.string.diy_h5_order_amount), PayOrder.getYuan(payOrder.h5_real_amount), PayOrder.getYuan(payOrder.h5_real_amount)));
                } else {
                    h5RealAmountText.setText("");
                }
            }
        }
    }

    private void refreshPayButton(String payTypeCode) {
        // Turns the fragment's platform code into a discount source. For example, "1" becomes
        // source 3, "2" becomes 1, "3" becomes 2, and "101" stays 101; any other code gives 0.
        int payType = 0;
        switch (payTypeCode) {
            case "101":
                payType = 101;
                break;
            case "1":
                payType = 3;
                break;
            case "2":
                payType = 1;
                break;
            case "3":
                payType = 2;
                break;
        }
        PayDiscount payDiscount = null;
        // A new order resolves the discount through getDiscount. A resumed order scans its array
        // and takes the first entry whose source matches.
        if (payOrderResult != null) {
            payDiscount = payOrderResult.getDiscount(payType);
        } else if (payDetailResult != null) {
            for (PayDiscount discount : payDetailResult.payDiscounts) {
                if (discount.discount_source == payType) {
                    payDiscount = discount;
                    break;
                }
            }
        }
        String confirmFormat = "";
        String confirmString = String.format(confirmFormat,
                payDiscount.getPay_amount());
        if ("1".equals(payTypeCode)) {
            confirmString = String.format(confirmFormat,
                    payDiscount.getPay_amount());
        }
        payConfirmButton.setText(confirmString);
    }

    @Override
    public void onPlatformChanged(String payTypeCode) {
        // The code is kept before the button is relabeled, so later steps of the page see the
        // platform most recently chosen in the fragment.
        this.payTypeCode = payTypeCode;
        refreshPayButton(payTypeCode);
        if ("1".equals(payTypeCode)) {
            IDataTracker.reportEvent("", null);
        } else {
            IDataTracker.reportEvent("", null);
        }
    }

    public void onDismissed() {
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down half of the back key is intercepted; anything handleBackPress declines
        // falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (handleBackPress()) {
                return true;
            }
        }
        return super.handleKeyDown(keyCode, event);
    }

    public boolean handleBackPress() {
        // After a successful payment, back finishes at once with RESULT_OK and no data.
        if (paid) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            return true;
        }
        if (platformFragment != null) {
            // While the fragment reports it has not finished, back asks for confirmation.
            // Cancelling the dialog leaves the page open, and because the dialog cannot be
            // dismissed by touching outside, one of the two buttons must be used.
            if (!platformFragment.finished) {
                ConfirmDialog confirmDialog = new ConfirmDialog(activity, "",
                        "是否取消支付订单?", "", "", false);
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // The synthesis info is read when the user confirms, not when the dialog
                        // opens, so it reflects the fragment's latest state. A result carrying the
                        // output and background-music URLs is set only when an output URL exists;
                        // otherwise the activity finishes with whatever result it already had.
                        SynthInfo synthInfo = platformFragment.getSynthInfo();
                        if (synthInfo != null
                                && StringUtils.isNotEmpty(synthInfo.outputUrl)) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("url", synthInfo.outputUrl);
                            resultIntent.putExtra("bgmusic_outputurl",
                                    synthInfo.bgMusicOutputUrl);
                            activity.setResult(Activity.RESULT_OK, resultIntent);
                        }
                        activity.finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                confirmDialog.show();
            } else {
                // Same hand-back as the dialog's confirm path, but with no prompt because the
                // fragment has already finished.
                SynthInfo synthInfo = platformFragment.getSynthInfo();
                if (synthInfo != null
                        && StringUtils.isNotEmpty(synthInfo.outputUrl)) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("url", synthInfo.outputUrl);
                    resultIntent.putExtra("bgmusic_outputurl",
                            synthInfo.bgMusicOutputUrl);
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                }
                activity.finish();
            }
            // Back is consumed whenever a fragment exists, even when only a dialog was shown.
            return true;
        }
        // Without a fragment the key is left to ActivityController.
        return false;
    }

    @Override
    public void onDialogEvent(DialogCallback dialogCallback, int eventFlag) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode,
                                        Intent data) {

    }

    @Override
    public void onOpenWorks(String outputWorkId, boolean qryOrderState, boolean free) {
        // Marked paid first, so a back press or getResultIntent after this point reports success.
        paid = true;
        // The pending draft is removed in two places: a delete request sent to the server, and,
        // when the local table knows the id, a local row deletion on the executor. getIdByDraftsId
        // returning -1 means there is no local row.
        if (pendingWorkId != null && !pendingWorkId.isEmpty()
                && !pendingWorkId.equals("-1")) {
            requestOrderDetail(pendingWorkId);//将草稿箱中声音删除

            long id = workIdHelper.getIdByDraftsId(pendingWorkId);
            if (id != -1) {
                executor.execute(new OrderIdTask(id));
            }
        }

        IDataTracker.reportEvent("", null);
        // A free order stays on this page to show the outcome. The payment container is hidden,
        // the real amount gets a strike-through beside the source amount, and the confirm button
        // is rebound so it opens the works screen instead of paying.
        if (free) {
            headerText1.setVisibility(View.VISIBLE);
            headerText2.setVisibility(View.GONE);
            headerText3.setVisibility(View.GONE);
            payConfirmButton.setText("查看我的作品");
            containerView.setVisibility(View.GONE);
            // This branch reads payOrderResult, which is set only by the order-generating
            // constructor.
            amountSbText.setText(payOrderResult.getShengbiDiscount()
                    .getPay_amount() + "");
            amountRealText.getPaint().setFlags(amountRealText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            amountRealText.setText(payOrderResult.payOrder.getSource_amount()
                    + "");
            payConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fromType == 8) {
                        openWorks(free, qryOrderState, outputWorkId);
                    } else {
                        openWorksFree(free, qryOrderState, outputWorkId);
                    }
                }
            });
        } else {
            // A paid, non-free order leaves for the works screen at once.
            if (fromType == 8) {
                openWorks(free, qryOrderState, outputWorkId);
            } else {
                openWorksFree(free, qryOrderState, outputWorkId);
            }

        }

        // The success result is reported for fromType 8 only, matching the failure report in
        // onPayFailed.
        if (fromType == 8) {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("result", String.valueOf(1));
            IDataTracker.reportEvent("", maps);
        }
    }

    private void openWorksFree(boolean free, boolean qryOrderState, String outputWorkId) {
        // Brings the home activity forward with CLEAR_TOP and asks it to switch to the "mine" tab,
        // then stacks MyWorksActivity on top of it, and finally finishes this activity.
        Intent intent = new Intent(activity, HometabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_switch_tab_mine", true);
        activity.startActivity(intent);
        Intent intent1 = new Intent(activity, MyWorksActivity.class);
        intent1.putExtra("anchor",
                activity.getIntent().getSerializableExtra("anchor"));
        // This local variable shadows the field, so MyWorksActivity always receives from_type 10
        // here, whatever this page's own fromType is.
        int fromType = 10;
        intent1.putExtra("from_type", fromType);
        intent1.putExtra("loc_video", 0);
        intent1.putExtra("free", free);
        // Two ids are passed: key_work_id is the work id given to the constructor, and work_id is
        // the id reported by the fragment after payment.
        intent1.putExtra("key_work_id", workId);
        intent1.putExtra("from.key", 2);
        if (scene != null) {
            intent1.putExtra(Scene.KEY, scene);
        }
        intent1.putExtra("qry_order_state", qryOrderState);
        intent1.putExtra("work_id", outputWorkId);
        activity.startActivityDefaultAnim(intent1);
        activity.finish();
    }

    private void openWorks(boolean free, boolean qryOrderState, String outputWorkId) {
        // Same navigation as openWorksFree, but with loc_video set to 1 and without the from_type
        // and from.key extras.
        Intent intent = new Intent(activity, HometabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_switch_tab_mine", true);
        activity.startActivity(intent);
        Intent intent1 = new Intent(activity, MyWorksActivity.class);
        intent1.putExtra("anchor",
                activity.getIntent().getSerializableExtra("anchor"));
        intent1.putExtra("loc_video", 1);
        intent1.putExtra("free", free);
        intent1.putExtra("key_work_id", workId);
        if (scene != null) {
            intent1.putExtra(Scene.KEY, scene);
        }
        intent1.putExtra("qry_order_state", qryOrderState);
        intent1.putExtra("work_id", outputWorkId);
        activity.startActivityDefaultAnim(intent1);
        activity.finish();
    }

    @Override
    public void onPayFailed() {
        // Only fromType 8 reports the failure; the page stays open, so the user can choose another
        // platform or leave.
        if (fromType == 8) {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("result", String.valueOf(0));
            IDataTracker.reportEvent("", maps);
        }
    }


    @Override
    public Intent getResultIntent() {
        // An empty intent signals a completed payment to the caller; null means nothing was paid.
        if (paid) {
            return new Intent();
        }
        return null;
    }



    private void requestOrderDetail(String orderId) {
        // Cancelling first keeps at most one drafts-delete request in flight. The request carries
        // the single given id as its list.
        cancelOrderRequest();

        orderRequest = new UserDraftsDeleteRequest(
                null,
                new ArrayList<String>(Arrays.asList(orderId))
        );
        orderRequest.send(activity);
    }

    private void cancelOrderRequest() {
        if (orderRequest != null) {
            orderRequest.cancel();
            orderRequest = null;
        }
    }

    /**
     * Wraps the local draft row id so the deletion can run on the executor.
     */
    class OrderIdTask implements Runnable {
        private long orderId;

        public OrderIdTask(long orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {
            uploadWork(orderId);
        }
    }

    private void uploadWork(long orderId) {
        // The local row is deleted only while a user is logged in; otherwise the task does
        // nothing.
        if (UserSession.getInstance().isLoggedIn()) {
            workIdHelper.deleteById(orderId);
        }
    }
}
