/*
 * Shows the outcome of a paid order and follows the synthesis of the resulting work. onCreate
 * reads the order and work id from the arguments. onViewCreated fills in the order name and first
 * speaker, starts a WorksOutputTask that polls the work, and marks the order as paid in
 * PayStateHelper. The task's callbacks drive the progress bar and remaining-time text, and on
 * completion they store the audio url that the export button hands to WorksExporter. onDestroy
 * releases both the task and the exporter.
 */
package com.iflytek.uvoice.create.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.fresco.FrescoHelper;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.uvoice.create.output.WorksExporter;
import com.iflytek.uvoice.create.output.WorksOutputTask;
import com.iflytek.uvoice.helper.PayStateHelper;
import com.iflytek.uvoice.helper.pay.PayRetryTask;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MyWorksActivity;
import com.uvoice.peiyinsoftware.R;

public class PayOrderSuccessFragment extends BaseFragment implements View.OnClickListener {
    private String workId;
    /**
     * This is null until the polling task reports completion or the exporter reports a ready path,
     * and it is passed unchanged to startOutputFromUrl.
     */
    private String audioUrl;
    private Pay_order_genResult orderResult;
    private View outputWorksView, goMyWorkView, createContinueView;
    private TextView orderNameText, anchorNameText, wordsNumberText,percentText,totalTimeText,tipText;
    private SimpleDraweeView anchorHeader;
    private ProgressBar progressBar;
    /**
     * The task is kept here so that a callback or onDestroy can stop it. releaseOutputTask nulls
     * the field, so a later startOutputTask builds a new task.
     */
    private WorksOutputTask outputTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            orderResult = (Pay_order_genResult) data.getSerializable("payorder_result");
            workId = data.getString("workid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payorder_success_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        outputWorksView = view.findViewById(R.id.outputworks);
        goMyWorkView = view.findViewById(R.id.go_mywork);
        createContinueView = view.findViewById(R.id.create_continue);
        orderNameText = (TextView) view.findViewById(R.id.order_name);
        anchorHeader = (SimpleDraweeView) view.findViewById(R.id.anchor_header);
        anchorNameText = (TextView) view.findViewById(R.id.anchor_name);
        wordsNumberText = (TextView) view.findViewById(R.id.words_number);
        progressBar = (ProgressBar) view.findViewById(R.id.output_progressbar);
        percentText = (TextView) view.findViewById(R.id.output_percent);
        totalTimeText = (TextView) view.findViewById(R.id.output_total_time);
        tipText = (TextView) view.findViewById(R.id.output_tip);

        tryLoadData();
        startOutputTask();
        outputWorksView.setOnClickListener(this);
        goMyWorkView.setOnClickListener(this);
        createContinueView.setOnClickListener(this);

        // This is set after the task has started and the click listeners are wired. The flag lives
        // on the instance returned by PayStateHelper.getInstance rather than on this fragment.
        PayStateHelper.getInstance().orderPaid = true;
    }

    private void tryLoadData() {
        if (orderResult != null && orderResult.payOrder != null && orderResult.payOrder.order_name != null) {
            orderNameText.setText(orderResult.payOrder.order_name);
        }
        // Only the first speaker is shown, and with no speakers the name, word count and poster
        // views are left untouched.
        if (orderResult != null && orderResult.payOrderSpeakers != null && orderResult.speakersSize() > 0) {
            PayOrderSpeaker orderSpeaker = orderResult.getSpeaker(0);
            anchorNameText.setText(orderSpeaker.speaker_name);
            wordsNumberText.setText(String.format("\u5b57\u6570: %s\u5b57", orderSpeaker.total_words));
            // The poster is loaded only when its url is non-empty; otherwise the header view is
            // left unchanged.
            if (StringUtil.isNotEmpty(orderSpeaker.speaker_poster)) {
                FrescoHelper.loadImage(anchorHeader, orderSpeaker.speaker_poster);
            }
        }
    }

    private void releaseOutputTask() {
        if (outputTask != null) {
            // stop() is called before the reference is cleared, and afterwards outputTask is null,
            // so repeated calls do nothing.
            outputTask.stop();
            outputTask=null;
        }
    }

    private void startOutputTask() {
        if (outputTask == null) {
            // The single-argument constructor queries with workType 1 and allows five retries.
            outputTask = new WorksOutputTask(workId);
        }
        outputTask.start(activity, new PayRetryTask.PayRetryListener() {
            @Override
            public void onSuccess(PayRetryTask task) {
                releaseOutputTask();
            }

            @Override
            public void onExhausted(BaseResult result, PayRetryTask task) {
                releaseOutputTask();
            }

            @Override
            public void onFailed(BaseResult result, PayRetryTask task) {
                // WorksOutputTask delivers a finished work through onFailed, so this is the
                // completion path. The audio url is kept for export, and the screen is set to 100%
                // with the export view enabled.
                releaseOutputTask();
                User_works_qry_singleResult worksResult = (User_works_qry_singleResult) result;

                audioUrl = worksResult.user_works.getAudioUrl();
                progressBar.setProgress(100);
                tipText.setText(R.string.output_complete_tip);
                percentText.setText("100%");
                outputWorksView.setEnabled(true);
                totalTimeText.setText("\u5df2\u5408\u6210");
            }

            @Override
            public void onRetryDelay(int progress, long delay, PayRetryTask task) {

            }

            @Override
            public void onRetryCount(int percent, int second, PayRetryTask task) {
                progressBar.setProgress(percent);
                percentText.setText("\u5df2\u5b8c\u6210"+percent+"%");
                // A remaining time of zero or less hides the estimate. For example, second = 0
                // hides it, while 90 shows the formatted text built from getTimeStr(90).
                if(second<=0) {
                    totalTimeText.setVisibility(View.GONE);
                }else{
                    totalTimeText.setVisibility(View.VISIBLE);
                    totalTimeText.setText(String.format("\u9884\u8ba1\u8fd8\u8981%s",
                            User_works_qry_singleResult.getTimeStr(second)));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The polling task and any open exporter are both released here, and their fields are set
        // to null.
        releaseOutputTask();
        releaseSaveDialog();
    }

    @Override
    public void onClick(View v) {
        if (outputWorksView == v) {
            showSaveDialog();
        } else if (goMyWorkView == v) {
            openMyWorks();
        } else if (createContinueView == v) {
            finishWithResult();
        }
    }

    private WorksExporter saveDialog;

    private void showSaveDialog() {
        // Any earlier exporter is released first, so repeated taps leave saveDialog referencing
        // only the newest WorksExporter.
        releaseSaveDialog();
        saveDialog = new WorksExporter(activity,0);
        // Share fields are filled only when an order was passed in, and the first speaker supplies
        // the image url and content text.
        if (orderResult != null) {
          saveDialog.shareTitle = orderResult.payOrder.order_name;
          PayOrderSpeaker payOrderSpeaker = orderResult.getSpeaker(0);
          if (payOrderSpeaker != null) {
            saveDialog.shareImageUrl = payOrderSpeaker.speaker_poster;
            saveDialog.shareContent = payOrderSpeaker.speaker_name;
          }
        }
        saveDialog
                .setResultListener(new WorksExporter.OnUrlReadyListener() {
                    @Override
                    public void onUrlReady(String audioPath) {
                        // The exporter's ready path replaces audioUrl, so a later export starts
                        // from that path instead of the server url.
                        audioUrl = audioPath;
                    }
                });
        // This passes whatever audioUrl holds at tap time, which is null until the completion
        // callback or onUrlReady has set it.
        saveDialog.startOutputFromUrl(audioUrl,workId);
    }

    private void releaseSaveDialog(){
        if(saveDialog!=null){
            saveDialog.release();
            saveDialog =null;
        }
    }

    private void openMyWorks() {
        // Two activities are started in order, home first and My Works second, before the host
        // activity finishes.
        Intent intent = new Intent(activity,HometabActivity.class);
        intent.putExtra("key_switch_tab_mine",true);
        startActivity(intent);
        intent = new Intent(activity, MyWorksActivity.class);
        intent.putExtra("loc_video", 0);
        startActivityDefaultAnim(intent);
        activity.finish();
    }

    private void finishWithResult() {
        // The caller receives RESULT_OK before the host finishes, and the other exit path in
        // openMyWorks sets no result.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
