/*
 * Hosts the payment screen for a voice-work order, either resuming an unfinished order or showing
 * a freshly generated one. createController reads the intent extras and builds a PayOrderPage
 * presenter for whichever case applies. The right title button changes its meaning with that same
 * case. With no unfinished order it opens the contact page in CommonH5Activity; otherwise it shows
 * a bottom dialog whose reason buttons cancel the order on the server. Back presses go to the
 * presenter first.
 */
package com.iflytek.uvoice.create.pay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpResultListener;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.request.pay.Pay_order_Detail_Unfinished_Request;
import com.iflytek.uvoice.http.request.pay.PayOrderCancelRequest;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.utils.UrlHelper;
import com.uvoice.peiyinsoftware.R;

public class PayOrderActivity extends BaseTitleActivity {
  private PayOrderPage orderPresenter;
  /**
   * This is read only in the new-order path of createController, so it stays 0 for an unfinished
   * order; getPageName compares it with 8.
   */
  public int fromType;
  public String draftId;
  public String sampleId;
  public String sampleName;
  public Tag tag;
  public String preLogin;

  @Override
  protected int getTitleMode() {
    return 2;
  }

  /**
   * This is non-null only when the intent carried a payorder_detail extra, and it selects the
   * resume path and the cancel action of the right button.
   */
  public Pay_order_Detail_Unfinished_Request.Result unfinishedOrder;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The label text doubles as the mode flag that onRightNavClick compares against. The first
    // literal is chosen when unfinishedOrder is null and the second otherwise, and both must match
    // the strings there exactly.
    rightNavLabel.setText(unfinishedOrder == null ? "\u8054\u7cfb\u5ba2\u670d" : "\u53d6\u6d88\u8ba2\u5355");
  }

  @Override
  protected ActivityController createController() {
    // An unfinished order takes precedence, and when it is present none of the other extras are
    // read.
    unfinishedOrder = (Pay_order_Detail_Unfinished_Request.Result) getIntent().getSerializableExtra("payorder_detail");
    if (unfinishedOrder != null) {
      orderPresenter = new PayOrderPage(this, unfinishedOrder);
      return orderPresenter;
    }
    Pay_order_genResult payOrderResult = (Pay_order_genResult) getIntent().getSerializableExtra("payorder_result");
    // When there is no usable generated order either, no presenter is created and null is returned
    // as the controller.
    if (payOrderResult == null || payOrderResult.payOrder == null) {
      return null;
    }
    draftId = getIntent().getStringExtra("key_draft_id");
    String workId = getIntent().getStringExtra("workid");
    sampleId = getIntent().getStringExtra("sampleid");
    sampleName = getIntent().getStringExtra("samplename");
    tag = (Tag) getIntent().getSerializableExtra("tag");
    preLogin = getIntent().getStringExtra("pre_login");
    fromType = getIntent().getIntExtra("fromtype", 0);
    Label anchorLabel = (Label) getIntent().getSerializableExtra("speakerlabel");
    Speaker_price_listResult priceList = (Speaker_price_listResult) getIntent().getSerializableExtra("price");
    SynthInfo synthInfo = (SynthInfo) getIntent().getSerializableExtra("synthinfo");
    AdvancedParams advancedParams = (AdvancedParams) getIntent().getSerializableExtra("advanced_setup_params");
    BgMusic bgMusic = (BgMusic) getIntent().getSerializableExtra("bgmusic");
    orderPresenter = new PayOrderPage(this, payOrderResult, workId, anchorLabel, priceList, synthInfo, advancedParams, bgMusic, draftId,fromType);
    return orderPresenter;
  }

  @Override
  public void onLeftNavClick() {
    // The presenter gets the first chance to consume the back tap, and the default navigation runs
    // only when it returns false.
    if (!orderPresenter.handleBackPress()) {
      super.onLeftNavClick();
    }
  }

  @Override
  protected void onRightNavClick() {
    if ("\u8054\u7cfb\u5ba2\u670d".equals(rightNavLabel.getText())) {
      // The contact_url from the cached app config replaces the bundled contactsus_url resource
      // when it is non-empty.
      AppBaseConfigResult config = CacheForEverHelper.getAppBaseConfig();
      String url = getString(R.string.contactsus_url);
      if (config != null && StringUtil.isNotEmpty(config.contact_url)) {
        url = config.contact_url;
      }
      Intent intent = new Intent(this, CommonH5Activity.class);
      String url2 = UrlHelper.buildLinkUrl(url, this);
      intent.putExtra("link_url", url2);
      intent.putExtra("title", getString(R.string.settings_contactsus));
      intent.putExtra("right_action", 3);
      intent.putExtra("righttv_text", "\u7559\u8a00");
      startActivityDefaultAnim(intent);
      if (orderPresenter != null) {
        orderPresenter.onDismissed();
      }
    } else if ("\u53d6\u6d88\u8ba2\u5355".equals(rightNavLabel.getText())) {
      View contentView = LayoutInflater.from(this).inflate(R.layout.order_cancel_ask_dlg, null);
      final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme).setView(contentView).create();
      dialog.show();
      Window window = dialog.getWindow();
      window.setGravity(Gravity.BOTTOM);

      // the first four options cancel the order with their text as reason, the last one only closes the dialog
      View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          switch (v.getId()) {
            case android.support.v4.R.id.action0:
            case R.id.action1:
            case R.id.action2:
            case R.id.action3:
              // The clicked button's own text is sent as the cancel reason. The activity finishes
              // as soon as any result arrives, whatever that result reports.
              new PayOrderCancelRequest(new HttpResultListener() {
                @Override
                public void onResult(BaseHttpResult result, int reqid) {
                  PayOrderActivity.this.finish();
                }
              }, unfinishedOrder.payOrder, ((TextView) v).getText().toString()).send(PayOrderActivity.this);
              break;
            default:
              break;
          }

          // This runs for every button, so the dialog closes whether or not a cancel request was
          // sent. A request that was sent goes on and finishes the activity later.
          dialog.dismiss();
        }
      };

      // action0 comes from the support library's R class rather than the app's, and the switch
      // above uses that same id, so the two must stay in step.
      contentView.findViewById(android.support.v4.R.id.action0).setOnClickListener(onClick);
      contentView.findViewById(R.id.action1).setOnClickListener(onClick);
      contentView.findViewById(R.id.action2).setOnClickListener(onClick);
      contentView.findViewById(R.id.action3).setOnClickListener(onClick);
      contentView.findViewById(R.id.action4).setOnClickListener(onClick);
    }
  }

  @Override
  protected String getPageName() {
    // Orders opened with fromtype 8 report a fixed page name. Every other value, including the 0
    // left for unfinished orders, falls back to the base name.
    if(fromType==8){
      return "p_00005001";
    }
    return super.getPageName();
  }

}
