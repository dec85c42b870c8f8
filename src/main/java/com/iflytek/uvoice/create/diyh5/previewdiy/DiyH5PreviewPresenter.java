/*
 * Runs the order flow for a previewed DIY H5 work as a chain of steps: choose whether to delete
 * the last page, enter titles, save and upload the cover image, submit the work, create a pay
 * order, and open the payment screen. Each step calls the next on success, and on failure it
 * dismisses the loading dialog and shows a toast. Each step first checks the cancelled flag and
 * returns early if it is set. The flag needRefresh records whether the type or titles changed
 * since the last pay page opened. If nothing changed, the stored cover URL, synthesis result and
 * pay order are reused instead of being requested again. The cover file is keyed by cacheKey and
 * deleted in onDestroy.
 */
package com.iflytek.uvoice.create.diyh5.previewdiy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.ImageUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.commonactivity.mvp.BasePresenter;
import com.iflytek.controlview.dialog.rxdialog.ConfirmListener;
import com.iflytek.controlview.dialog.rxdialog.RxConfirmDialog;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.rxjava.RxSchedulers;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.uvoice.create.diyh5.DiyH5AudioParams;
import com.iflytek.uvoice.create.diyh5.previewdiy.reuqest.WorksSynthRequest;
import com.iflytek.uvoice.create.diyh5.template.H5TemplateInfo;
import com.iflytek.uvoice.create.pay.PayOrderActivity;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.OssUploadHelper;
import com.iflytek.uvoice.http.request.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.uvoice.peiyinsoftware.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.Map;

public class DiyH5PreviewPresenter extends BasePresenter<DiyH5PreviewFragment> implements DiyH5WorkNameDialog.OnNameConfirmListener
        , SelectDiyH5TypeDialog.OnTypeSelectListener {
    private H5TemplateInfo template;
    private String templateJson;
    private DiyH5AudioParams audioParams;
    private LoadingDialog loadingDialog;
    private String firstPageImageUrl;
    private WorksSynthRequest uploadRequest;
    private PayOrderGenRequest payOrderRequest;
    private String workName;
    private String subtitle;
    private Works_synth_addResult synthResult;
    private Pay_order_genResult payOrderResult;
    /**
     * This names the local cover image file. The same key is used to check for, save, upload and
     * delete that file.
     */
    private String cacheKey;

    private int deleteLastPage = -1; //-1：未曾弹窗选择过 0：不删除最后一页,1：删除最后一页
    /**
     * This starts true and is cleared only after the pay page opens. It is set again whenever the
     * type, title or subtitle changes, and it decides whether synthWorks and requestPayOrder send
     * new requests.
     */
    private boolean needRefresh = true;
    /**
     * This is reset in showTypeSelector. Because each step checks it, callbacks that arrive after
     * a cancel stop the chain without the requests themselves being cancelled.
     */
    private boolean cancelled; //是否取消了下单流程

    public DiyH5PreviewPresenter(Context context, DiyH5PreviewFragment view, H5TemplateInfo template, String templateJson, DiyH5AudioParams audioParams) {
        super(context, view);

        this.template = template;
        this.templateJson = templateJson;
        this.audioParams = audioParams;

        // The template id is joined with the current time in milliseconds, so two presenters for
        // the same template use different cover files. The template must not be null.
        cacheKey = this.template.template_id + System.currentTimeMillis();
    }

    public void showTypeSelector() {
        cancelled = false;
        SelectDiyH5TypeDialog.newInstance(this)
                .show(view.getFragmentManager(), "");
    }

    @Override
    public void onTypeSelected(int type) {
        // deleteLastPage starts at -1, so the first choice of 0 or 1 always counts as a change.
        // Choosing 1 twice in a row leaves needRefresh as it was.
        if (deleteLastPage != type) {
            deleteLastPage = type;
            needRefresh = true;
        }
        //如果选择了是否删除最后一页，就填写作品名
        DiyH5WorkNameDialog.newInstance(this, audioParams != null ? audioParams.mSynthInfo : null,
                workName, subtitle)
                .show(view.getFragmentManager(), "h5_work_name");

        Map<String, String> iDataMap = template.getIDataMap();
        // The chosen type is added to the template's tracking map before the event is reported.
        iDataMap.put("delete_last_page", String.valueOf(type));
        IDataTracker.reportEvent("", iDataMap);
    }

    @Override
    public void onConfirm(String mainName, String subName) {
        // The titles are compared with StringUtils.isSame. A changed title forces a new synthesis
        // and pay order on this attempt.
        if (!StringUtils.isSame(workName, mainName)) {
            workName = mainName;
            needRefresh = true;
        }
        if (!StringUtils.isSame(subtitle, subName)) {
            subtitle = subName;
            needRefresh = true;
        }

        loadingDialog = new LoadingDialog(context, "");
        // Cancelling the loading dialog asks for confirmation. Confirming sets cancelled and drops
        // the reference, so later updateProgress and dismissLoading calls do nothing. Declining
        // shows the same loading dialog again.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                RxConfirmDialog.show(context, "", "")
                        .subscribe(new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                cancelled = true;
                                if (loadingDialog != null) {
                                    loadingDialog = null;
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (loadingDialog != null) {
                                    loadingDialog.show();
                                }
                            }
                        });
            }
        });
        loadingDialog.show();
        // Progress moves 10, 30, 50, 70, 90 as the chain passes onConfirm, uploadFirstPage,
        // synthWorks, requestPayOrder and openPayOrder. updateProgress ignores values while the
        // dialog is not showing.
        updateProgress(10);

        //截取封面，并且上传
        String imagePath = StorageDirs.getInstance().getDiyImageFile(cacheKey).getAbsolutePath();
        // A cover file saved under this cacheKey by an earlier attempt is reused. Otherwise the
        // page is asked for its image, and the chain resumes in saveFirstPage.
        if (FileUtil.exists(imagePath)) {
            uploadFirstPage();
        } else {
            //生成封面图片
            view.loadFirstPageImage();
        }
    }

    public void saveFirstPage(final String imagePath) {
        if (cancelled) {
            return;
        }

        // The save runs through RxSchedulers.applyIoToMain, and the subscription is passed to
        // addDisposable. A false result ends the chain with the failure toast.
        addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                boolean success = ImageUtil.saveImage(imagePath, StorageDirs.getInstance()
                        .getDiyImageFile(cacheKey).getAbsolutePath());
                LogUtil.debug("DiyH5PreviewPresenter", "第一页图片保存到本地是否成功："+success);
                RxSchedulers.emitValue(e, success);
            }
        }).compose(RxSchedulers.<Boolean>applyIoToMain())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (success) {
                            uploadFirstPage();
                        } else {
                            dismissLoading();
                            view.showToastRes(R.string.diy_h5_failed);
                        }
                    }
                }));
    }

    private void uploadFirstPage() {
        if (cancelled) {
            return;
        }

        updateProgress(30);
        //如果已经存在封面图片的地址，则后面流程中不再需要上传
        if (StringUtils.isNotEmpty(firstPageImageUrl)) {
            synthWorks(); //提交作品
        } else {
            OssUploadHelper ossUploadHelper = new OssUploadHelper(new OssUploadHelper.UploadListener() {
                @Override
                public void onProgress(int progress) {
                    LogUtil.debug("DiyH5PreviewPresenter", "第一页图片上传进度："+progress);
                }

                @Override
                public void onCancelled() {
                    LogUtil.debug("DiyH5PreviewPresenter", "第一页图片上传失败");
                    // Upload callbacks post their work to the main thread before they touch the
                    // dialog or the presenter's fields.
                    view.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            view.showToastRes(R.string.diy_h5_failed);
                        }
                    });
                }

                @Override
                public void onSuccess(final String url) {
                    LogUtil.debug("DiyH5PreviewPresenter", "第一页图片上传成功："+url);
                    view.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            firstPageImageUrl = url;
                            synthWorks(); //提交作品
                        }
                    });
                }
            });
            String imagePath = StorageDirs.getInstance().getDiyImageFile(cacheKey).getAbsolutePath();
            // The file uploaded is the one saved by saveFirstPage, or the one found earlier under
            // the same cacheKey.
            ossUploadHelper.upload(imagePath, "works_offline/diyh5_img");
        }
    }

    private void synthWorks() {
        if (cancelled) {
            return;
        }

        // A new request is sent when something changed or no synthesis has succeeded yet. Any
        // request still running is cancelled first, so only one callback can continue the chain.
        if (needRefresh || synthResult == null) {
            updateProgress(50);
            cancelUploadRequest();
            uploadRequest = new WorksSynthRequest(template.template_id, templateJson,
                    audioParams != null ? audioParams.temp_works_id : "", firstPageImageUrl, workName,
                    subtitle, deleteLastPage, new ResultCallback() {
                @Override
                public void onResult(BaseHttpResult result, int exceptionCode) {
                    // Exception code 1 shows the retry-later network message and code 2 shows the
                    // timeout message. Any other code is treated as a completed response.
                    if (exceptionCode == 1) {
                        dismissLoading();
                        view.showToastRes(R.string.network_exception_retry_later);
                    } else if (exceptionCode == 2) {
                        dismissLoading();
                        view.showToastRes(R.string.network_timeout);
                    } else {
                        Works_synth_addResult worksSynthAddResult = (Works_synth_addResult) result;
                        // A result counts only when it reports success and carries a non-empty
                        // temp_works_id, because the pay order request is built from that id.
                        if (worksSynthAddResult.requestSuccess() && StringUtils.isNotEmpty(worksSynthAddResult.temp_works_id)) {
                            synthResult = worksSynthAddResult;
                            requestPayOrder();
                        } else {
                            dismissLoading();
                            view.showToast(worksSynthAddResult.getMessage());
                        }
                    }
                }
            });
            uploadRequest.start(context);
        } else {
            requestPayOrder();
        }
    }

    private void requestPayOrder() {
        if (cancelled) {
            return;
        }

        // Unlike synthWorks, progress is updated before the reuse check, so a reused order still
        // shows 70.
        updateProgress(70);
        if (needRefresh || payOrderResult == null) {
            cancelPayRequest();
            // The order uses the temp_works_id from the last successful synthesis, together with
            // the current workName and deleteLastPage.
            payOrderRequest = new PayOrderGenRequest(workName, synthResult.temp_works_id,
                    audioParams, deleteLastPage, new ResultCallback() {
                @Override
                public void onResult(BaseHttpResult result, int exceptionCode) {
                    if (exceptionCode == 1) {
                        dismissLoading();
                        view.showToastRes(R.string.network_exception_retry_later);
                    } else if (exceptionCode == 2) {
                        dismissLoading();
                        view.showToastRes(R.string.network_timeout);
                    } else {
                        Pay_order_genResult payOrderGenResult = (Pay_order_genResult) result;
                        if (payOrderGenResult.requestSuccess()) {
                            payOrderResult = payOrderGenResult;
                            openPayOrder(); //跳到支付页面
                        } else {
                            dismissLoading();
                            view.showToast(payOrderGenResult.getMessage());
                        }
                    }
                }
            });
            payOrderRequest.start(context);
        } else {
            openPayOrder();
        }
    }

    private void openPayOrder() {
        if (cancelled) {
            return;
        }

        // The loading dialog is closed before the pay page opens. needRefresh is cleared only
        // after startActivity, so a repeat with unchanged choices reuses the stored synthesis and
        // order.
        updateProgress(90);
        dismissLoading();
        updateBgMusicCache();
        Intent intent = new Intent(context, PayOrderActivity.class);
        intent.putExtra("payorder_result", payOrderResult);
        intent.putExtra("sampleid", template.works_id);
        intent.putExtra("samplename", template.works_name);
        intent.putExtra("pre_login", "1");
        intent.putExtra("fromtype", 8);
        intent.putExtra("workid", synthResult.temp_works_id);
        // The synthesis info, background music, anchor and scene extras are added only when a
        // current background music exists.
        if (audioParams != null && audioParams.mCurBgMusic != null) {
            intent.putExtra("synthinfo", audioParams.mSynthInfo);
            intent.putExtra("bgmusic", audioParams.mCurBgMusic);
            intent.putExtra("anchor", audioParams.mAnchor);
            intent.putExtra(Scene.KEY, audioParams.scene);
        }
        view.startActivity(intent);

        needRefresh = false;
    }

    private void updateProgress(int progress) {
        // Setting progress is skipped once the dialog has been dismissed or is hidden behind the
        // cancel confirmation.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setProgress(progress);
        }
    }

    private void dismissLoading() {
        // Clearing the reference makes later calls no-ops and stops the cancel handler from
        // showing this dialog again.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void updateBgMusicCache() {
        if (audioParams == null || audioParams.mCurBgMusic == null) {
            return;
        }
        //把当前背景音乐移到缓存列表末尾，缺少audio_url时沿用缓存中的地址
        Bgmusics_qry_by_categResult bgmusicResult = CacheForEverHelper.getBgMusicResult("-1");
        if (bgmusicResult != null && bgmusicResult.size() > 0) {
            int size = bgmusicResult.size();
            BgMusic cacheBgmusicItem = null;
            for (int i = 0; i < size; i++) {
                cacheBgmusicItem = bgmusicResult.bgmusics.get(i);
                if (cacheBgmusicItem != null && cacheBgmusicItem.music_id.equals(audioParams.mCurBgMusic.music_id)) {
                    bgmusicResult.bgmusics.remove(i);
                    break;
                }
            }
            // After the loop, cacheBgmusicItem holds the last item examined. The music_id is
            // checked again so that the audio_url is copied only from a real match.
            if (cacheBgmusicItem != null && cacheBgmusicItem.music_id.equals(audioParams.mCurBgMusic.music_id)
                    && StringUtils.isEmpty(audioParams.mCurBgMusic.audio_url)) {
                audioParams.mCurBgMusic.audio_url = cacheBgmusicItem.audio_url;
            }
            bgmusicResult.add(audioParams.mCurBgMusic);
        } else {
            // With no cache, or an empty one, a new result holding only the current music is
            // cached with status "0".
            bgmusicResult = new Bgmusics_qry_by_categResult();
            bgmusicResult.status = "0";
            bgmusicResult.add(audioParams.mCurBgMusic);
        }

        CacheForEverHelper.cacheBgMusicResult(bgmusicResult, "-1");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Requests still running are cancelled, and the cover file for this cacheKey is deleted,
        // so a later presenter never reuses it.
        cancelUploadRequest();
        cancelPayRequest();
        //删除缓存的预览图图片
        String imagePath = StorageDirs.getInstance().getDiyImageFile(cacheKey).getAbsolutePath();
        FileUtil.delete(imagePath);
    }

    private void cancelUploadRequest() {
        if (uploadRequest != null) {
            // Nulling the reference after cancel lets synthWorks tell whether a request still
            // needs cancelling.
            uploadRequest.cancel();
            uploadRequest = null;
        }
    }

    private void cancelPayRequest() {
        if (payOrderRequest != null) {
            payOrderRequest.cancel();
            payOrderRequest = null;
        }
    }
}
