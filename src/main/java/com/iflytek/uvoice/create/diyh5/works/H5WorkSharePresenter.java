/*
 * Runs the share screen for one H5Works item and backs its fragment with link, poster and QR-code
 * sharing. The currentItem or action index selects the content: 0 shares the work's link, 1 shares
 * a poster bitmap, and 2 shares a QR-code bitmap. Both bitmaps are snapshots of views the fragment
 * provides. Most public share methods first pass ensureLoggedIn, which opens the SMS login screen
 * and aborts when no phone is bound. Saving to the album and sharing images to QQ write the
 * snapshots to files through Rx observables tracked with addDisposable. Share results come back
 * through ShareListener, which shows a toast and reports the platform and result.
 */
package com.iflytek.uvoice.create.diyh5.works;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.iflytek.common.util.FileUriUtil;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.IntentUtil;
import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.iflytek.commonactivity.mvp.BasePresenter;
import com.iflytek.commonbizhelper.share.ShareHelper;
import com.iflytek.domain.bean.H5Works;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.rxjava.RxSchedulers;
import com.iflytek.uvoice.user.SmsLoginFragment;
import com.uvoice.peiyinsoftware.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class H5WorkSharePresenter extends BasePresenter<H5WorkShareFragment> implements ShareHelper.ShareListener
{
    private H5Works works;
    private ShareHelper shareHelper;
    /**
     * Cached snapshot of the poster view. It is rebuilt only when null or recycled, so later
     * changes to the poster view do not appear in shares or saves until the bitmap is cleared or
     * recycled.
     */
    private Bitmap posterBitmap;

    /**
     * Cached snapshot of the QR-code view, under the same rebuild rule as posterBitmap.
     */
    private Bitmap qrBitmap;

    public H5WorkSharePresenter(Context context, H5WorkShareFragment view, H5Works works)
    {
        super(context, view);
        this.works = works;

        // A single ShareHelper, built with the work's thumbnail URL, is reused for every share
        // this presenter makes.
        shareHelper = new ShareHelper(context, this.works.thumb_url);
    }

    /**
     * Item 0 shares the link with title works_name and description subtitle. Items 1 and 2 share a
     * bitmap snapshot instead. Any other index does nothing, and so does a failed login check. The
     * user must tap again after logging in, because nothing retries the share.
     */
    public void shareToSession(int currentItem)
    {
        if (!ensureLoggedIn()) {
            return;
        }

        if (currentItem == 0)
        {
            if (shareHelper != null && works != null)
            {
                shareHelper.shareUrlToWxFriend(
                        works.works_name,
                        works.subtitle,
                        works.share_url, works.thumb_url, this);
            }
        }
        else if (currentItem == 1)
        {
            if (shareHelper != null && works != null)
            {
                // The snapshot must exist before shareBitmapToWxFriend reads posterBitmap. On the
                // first share the field is still null until this call fills it.
                capturePoster();
                shareHelper.shareBitmapToWxFriend(
                        works.works_name,
                        works.subtitle,
                        posterBitmap, this);
            }
        }
        else if (currentItem == 2)
        {
            if (shareHelper != null && works != null)
            {
                captureQrCode();
                shareHelper.shareBitmapToWxFriend(
                        works.works_name,
                        works.subtitle,
                        qrBitmap, this);
            }
        }
    }

    /**
     * Snapshots the poster view by turning on its drawing cache, building it, and copying the
     * cache into a new Bitmap. The cache is turned off again afterwards, so the view does not keep
     * caching once the copy is made.
     */
    private void capturePoster()
    {
        if (posterBitmap == null || posterBitmap.isRecycled())
        {
            // 生成海报分享图片
            View posterContainer = view.getPosterView();
            posterContainer.setDrawingCacheEnabled(true);
            posterContainer.buildDrawingCache();
            posterBitmap = Bitmap.createBitmap(posterContainer.getDrawingCache());
            posterContainer.setDrawingCacheEnabled(false);
        }
    }

    /**
     * Same snapshot steps as capturePoster, applied to the fragment's QR-code view and stored in
     * qrBitmap.
     */
    public void captureQrCode()
    {
        if (qrBitmap == null || qrBitmap.isRecycled())
        {
            View qrCodeView = view.getQrCodeView();
            qrCodeView.setDrawingCacheEnabled(true);
            qrCodeView.buildDrawingCache();
            qrBitmap = Bitmap.createBitmap(qrCodeView.getDrawingCache());
            qrCodeView.setDrawingCacheEnabled(false);
        }
    }

    /**
     * Mirrors shareToSession, using the circle variants of the ShareHelper calls for the same item
     * indexes.
     */
    public void shareToTimeline(int currentItem)
    {
        if (!ensureLoggedIn())
            return;

        if (currentItem == 0)
        {
            if (shareHelper != null && works != null)
            {
                shareHelper.shareUrlToWxCircle(
                        works.works_name,
                        works.subtitle,
                        works.share_url, works.thumb_url, this);
            }
        }
        else if (currentItem == 1)
        {
            if (shareHelper != null && works != null)
            {
                capturePoster();
                shareHelper.shareBitmapToWxCircle(
                        works.works_name,
                        works.subtitle,
                        posterBitmap, this);
            }
        }
        else if (currentItem == 2)
        {
            if (shareHelper != null && works != null)
            {
                captureQrCode();
                shareHelper.shareBitmapToWxCircle(
                        works.works_name,
                        works.subtitle,
                        qrBitmap, this);
            }
        }
    }

    /**
     * Action 0 shares the link through shareWapToQQ. Action 1 shares the poster and action 2 the
     * QR code, both as saved image files sent straight to the QQ app instead of through
     * ShareHelper.
     */
    public void dispatchShareAction(int action)
    {
        if (!ensureLoggedIn()) {
            return;
        }
        if (action == 0)
        {
            if (shareHelper != null && works != null)
            {
                shareHelper.shareWapToQQ(
                        works.works_name,
                        works.thumb_url,
                        works.share_url,
                        works.subtitle, this);
            }
        }
        else if (action == 1)
        {
            sharePosterViaQq();
        }
        else if (action == 2)
        {
           shareQrCodeViaQq();
        }
    }

    /**
     * The first call, with no saved file, saves the QR code asynchronously and then calls itself
     * again. By then the file exists, so the second pass takes the else branch and sends the file.
     * If the save reports false or throws, only a toast is shown.
     */
    private void shareQrCodeViaQq()
    {
        if (works == null)
        {
            return;
        }
        if (!ensureLoggedIn())
        {
            return;
        }

        if (!FileUtil.isFileExist(works.getGallerySaveQRCodeFile().getAbsolutePath()))
        {
            // 没有保存过二维码图片 先保存再进行分享
            addDisposable(saveQrCodeObservable().compose(RxSchedulers.<Boolean> applyIoToMain()).subscribe(new Consumer<Boolean>()
            {
                @Override
                public void accept(Boolean result) throws Exception
                {
                    if (result)
                    {
                        // Re-entering repeats the null and login checks and then finds the file
                        // just written.
                        shareQrCodeViaQq();
                    }
                    else
                    {
                        ((H5WorkShareFragment) view).showToast("");
                    }
                }
            }, new Consumer<Throwable>()
            {
                @Override
                public void accept(Throwable throwable) throws Exception
                {
                    ((H5WorkShareFragment) view).showToast("");
                }
            }));
        }
        else
        {
            // 保存过二维码图片，直接分享
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // The file is passed as a content URI from FileUriUtil rather than a raw path, so the
            // receiving app can open the stream.
            intent.putExtra(Intent.EXTRA_STREAM, FileUriUtil.getUriForFile(context, works.getGallerySaveQRCodeFile()));

            intent.setPackage("com.tencent.mobileqq");
            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");

            // Checks whether anything can handle the explicit QQ component. If nothing can, the
            // user is asked to install QQ instead of the app crashing on startActivity.
            if (IntentUtil.isIntentAvailable(context, intent))
            {
                view.startActivity(intent);
            }
            else
            {
                view.showToastRes(R.string.qq_need_install);
            }
        }
    }

    /**
     * Same save-then-retry flow as shareQrCodeViaQq, for the poster file. It has no login check of
     * its own and relies on dispatchShareAction having passed ensureLoggedIn.
     */
    private void sharePosterViaQq()
    {
        if (works == null)
        {
            return;
        }

        if (!FileUtil.isFileExist(works.getGallerySavePosterFile().getAbsolutePath()))
        {
            // 没有保存过海报图片 先保存再进行分享
            addDisposable(savePosterObservable().compose(RxSchedulers.<Boolean> applyIoToMain()).subscribe(new Consumer<Boolean>()
            {
                @Override
                public void accept(Boolean result) throws Exception
                {
                    if (result)
                    {
                        sharePosterViaQq();
                    }
                    else
                    {
                        ((H5WorkShareFragment) view).showToast("");
                    }
                }
            }, new Consumer<Throwable>()
            {
                @Override
                public void accept(Throwable throwable) throws Exception
                {
                    ((H5WorkShareFragment) view).showToast("");
                }
            }));
        }
        else
        {
            // 保存过海报图片，直接分享
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, FileUriUtil.getUriForFile(context, works.getGallerySavePosterFile()));

            intent.setPackage("com.tencent.mobileqq");
            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");

            if (IntentUtil.isIntentAvailable(context, intent))
            {
                view.startActivity(intent);
            }
            else
            {
                view.showToastRes(R.string.qq_need_install);
            }
        }
    }

    /**
     * Only item 0 does anything: it calls shareHelper.shareToQzone with the link fields. Other
     * indexes do nothing.
     */
    public void shareToQq(int currentItem)
    {
        if (!ensureLoggedIn()) {
            return;
        }
        if (currentItem == 0)
        {
            if (shareHelper != null && works != null)
            {
                shareHelper.shareToQzone(
                        works.works_name,
                        works.thumb_url,
                        works.share_url,
                        works.subtitle, this);
            }
        }
    }

    /**
     * Only item 0 does anything: it calls shareWebpageToWeibo with the work's title, subtitle,
     * thumbnail and share URL.
     */
    public void shareToQzone(int currentItem)
    {
        if (!ensureLoggedIn()) {
            return;
        }
        if (currentItem == 0)
        {
            if (shareHelper != null && works != null)
            {
                shareHelper.shareWebpageToWeibo(works.works_name,
                        works.subtitle,
                        works.thumb_url,
                        works.share_url, this);
            }
        }
    }

    /**
     * Item 1 saves the poster and item 2 saves the QR code, each through its save observable. Any
     * other index, including 0, does nothing. Unlike the share methods, saving does not require
     * login.
     */
    public void saveToAlbum(int currentItem)
    {
        if (currentItem == 1)
        {
            addDisposable(savePosterObservable().compose(RxSchedulers.<Boolean>applyIoToMain())
                    .subscribe(new Consumer<Boolean>()
                    {
                @Override
                public void accept(Boolean saveResult) throws Exception
                {
                    if (saveResult)
                    {
                        view.showToast("保存成功，请到相册查看");
                    }
                    else
                    {
                        view.showToast("");
                    }
                }
            }, new Consumer<Throwable>()
            {
                @Override
                public void accept(Throwable throwable) throws Exception
                {
                    view.showToast("");
                }
            }));
        }
        else if (currentItem == 2)
        {
            addDisposable(saveQrCodeObservable().compose(RxSchedulers.<Boolean>applyIoToMain()).subscribe(new Consumer<Boolean>()
            {
                @Override
                public void accept(Boolean result) throws Exception
                {
                    if (result)
                    {
                        // 保存成功
                        ((H5WorkShareFragment) view).showToast("保存成功，请到相册查看");
                    }
                    else
                    {
                        // 保存失败
                        ((H5WorkShareFragment) view).showToast("");
                    }
                }
            }, new Consumer<Throwable>()
            {
                @Override
                public void accept(Throwable throwable) throws Exception
                {
                    ((H5WorkShareFragment) view).showToast("");
                }
            }));
        }
    }

    /**
     * Emits true after capturing the poster, writing it to the work's poster gallery file, and
     * notifying the gallery. It emits false only when works is null. A failure to open or write
     * the file reaches the subscriber's error consumer.
     */
    private Observable<Boolean> savePosterObservable()
    {
        return Observable.create(new ObservableOnSubscribe<Boolean>()
        {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception
            {
             if (works == null)
                {
                    RxSchedulers.emitValue(e, false);
                    return;
                }

                capturePoster();

                File imgFile = works.getGallerySavePosterFile();
                FileOutputStream fos = new FileOutputStream(imgFile);
                // JPEG at quality 100, the maximum, overwrites any earlier file at this path,
                // because FileOutputStream truncates it.
                posterBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                // Tells the gallery about the new file so it shows up in the album. The later
                // existence check in the QQ share paths relies on this same path.
                FileUtil.notifyGallery(context, imgFile.getAbsolutePath());
                RxSchedulers.emitValue(e, true);
            }
        });
    }

    private Observable<Boolean> saveQrCodeObservable()
    {
        return Observable.create(new ObservableOnSubscribe<Boolean>()
        {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception
            {
                if (works == null)
                {
                    RxSchedulers.emitValue(e, false);
                    return;
                }

                captureQrCode();

                File qrCodeFile = works.getGallerySaveQRCodeFile();
                FileOutputStream fos = new FileOutputStream(qrCodeFile);
                qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                FileUtil.notifyGallery(context, qrCodeFile.getAbsolutePath());
                RxSchedulers.emitValue(e, true);
            }
        });
    }

    /**
     * Returns true only when the session has a bound phone. Otherwise it opens
     * BaseTitleFragmentActivity hosting SmsLoginFragment with fromtype 10 and returns false, so
     * the caller stops.
     */
    private boolean ensureLoggedIn()
    {
        if (UserSession.getInstance().isBindPhone())
        {
            return true;
        }

        Intent intent = new Intent(context, BaseTitleFragmentActivity.class);
        intent.putExtra("fragment_class_name", SmsLoginFragment.class.getName());
        intent.putExtra("fromtype", 10);
        view.startActivity(intent);

        return false;
    }

    @Override
    public void onShareSuccess(int platform)
    {
        view.showToastRes(R.string.share_success);

        reportShareResult(platform, true);
    }

    @Override
    public void onShareFailed(int platform)
    {
        view.showToastRes(R.string.share_failed);

        reportShareResult(platform, false);
    }

    /**
     * Sends shareType as the platform number and result as "1" on success or "0" on failure. Only
     * source types 0, 1 and 2 report anything, so any other value reports nothing.
     */
    private void reportShareResult(int platform, boolean success)
    {
        int sourceType = view.getSourceType();
        Map<String, String> data = new HashMap<>();
        data.put("shareType", String.valueOf(platform));
        data.put("result", success ? "1" : "0");
        if (sourceType == 0)
        {
            IDataTracker.reportEvent("", data);
        }
        else if (sourceType == 1)
        {
            IDataTracker.reportEvent("", data);
        }
        else if (sourceType == 2)
        {
            IDataTracker.reportEvent("", data);
        }
    }
}
