/*
 * Decodes the chosen photo off the main thread, orients and scales it to fit the crop frame, and
 * hands it to the crop view. It later writes the cropped bitmap as a JPEG and returns the updated
 * params as the activity result. saveCrop reads the view that startCrop filled, so startCrop has
 * to run first. The processing flag stops a second save from starting while a decode or a save is
 * running. The two matrix fields hold the view's transform after the user first moves the image,
 * so a later startCrop restores that state instead of starting fresh.
 */
package com.iflytek.uvoice.photo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.iflytek.common.system.ScreenSize;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.commonactivity.mvp.BasePresenter;
import com.iflytek.commonbizhelper.cropimage.BitmapUtil;
import com.iflytek.commonbizhelper.cropimage.MatrixImageView;
import com.iflytek.rxjava.RxUtil;
import com.uvoice.peiyinsoftware.R;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.FileOutputStream;

public class EditPhotoPresenter extends BasePresenter<EditPhotoFragment> {

    public static final String EDIT_RESULT_PARAMS = "edit_result_params";
    /**
     * Written on the IO thread in startCrop and read on the main thread once the emission arrives.
     * Null means decoding failed.
     */
    private Bitmap sourceBitmap;
    /**
     * The target output size in pixels, copied from params. If either value is zero, the crop
     * frame is square and the saved bitmap is not resized.
     */
    private int cropWidth, cropHeight;
    private SelectPhotoParams params;
    /**
     * Set by startCrop and saveCrop. It is cleared after a decode and after a failed save. It is
     * not cleared after a successful save, which finishes the activity.
     */
    private boolean processing = false;

    /**
     * Copies of the crop view's supplementary and base matrices, captured once by the change
     * callback. Both stay identity until then.
     */
    private Matrix suppMatrix = new Matrix();
    private Matrix baseMatrix = new Matrix();

    private MatrixImageView.MatrixChangeCallback matrixCallback;

    /**
     * params must not be null, because its width and height are read immediately.
     */
    public EditPhotoPresenter(Context context, EditPhotoFragment view, SelectPhotoParams params) {
        super(context, view);
        this.params = params;
        cropWidth = this.params.width;
        cropHeight = this.params.height;
        LogUtil.debug("uvdev1", "剪裁图片：" + cropWidth + "  " + cropHeight);
    }

    public void startCrop() {
        if (params == null || params.mCurSelectPhoto == null) {
            return;
        }
        processing = true;
        // Cancelling the waiting dialog closes the screen.
        view.showWaitingDialog("请稍后", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                view.finishActivity();
            }
        });
        addDisposable(Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // decodeBitmap returns null on any failure. The emitted value only signals that
                // decoding is done.
                sourceBitmap = decodeBitmap(params.mCurSelectPhoto.originalPath);
                RxUtil.emitValue(e, 1);
            }
        }).compose(RxUtil.<Integer>applyIoToMain()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                processing = false;
                if (sourceBitmap == null) {
                    view.dismissWaitingDialog();
                    view.showToastRes(R.string.edit_photo_failed);
                    view.finishActivity();
                    return;
                }
                // The base transform followed by the supplementary one. A non-identity result
                // means the callback already captured a user change, so that earlier view state is
                // restored.
                Matrix matrix = new Matrix();
                matrix.set(baseMatrix);
                matrix.postConcat(suppMatrix);
                if (! matrix.isIdentity()) {
                    view.getCropImageView().restoreImageBitmap(sourceBitmap, suppMatrix, 0, baseMatrix);
                } else {
                    view.getCropImageView().setImageBitmap(sourceBitmap);
                    // On a fresh image the callback is registered so it can capture both matrices
                    // at the first change.
                    view.getCropImageView().setMatrixChangeCallback(getMatrixCallback());
                }
                view.dismissWaitingDialog();
            }
        }));
    }

    /**
     * Creates a single callback and reuses it. When it fires, it copies both view matrices into
     * the fields and unregisters itself, so only the first change is recorded.
     */
    private MatrixImageView.MatrixChangeCallback getMatrixCallback() {
        if (matrixCallback == null) {
            matrixCallback = new MatrixImageView.MatrixChangeCallback() {
                @Override
                public void onMatrixChanged(Matrix matrix) {
                    suppMatrix.set(view.getCropImageView().getSuppMatrix());
                    baseMatrix.set(view.getCropImageView().getBaseMatrix());
                    view.getCropImageView().setMatrixChangeCallback(null);
                }
            };
        }
        return matrixCallback;
    }

    private Bitmap decodeBitmap(String originalPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight, without allocating any pixels.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(originalPath, options);
            options.inJustDecodeBounds = false;
            // 宽度超过1080时按比例降采样
            float boundWidth = 1080;
            // inSampleSize is the width ratio to 1080, truncated and at least 1. For example, a
            // 4000 pixel wide file gives 3.7, which truncates to 3, and the decoder rounds that
            // down to the power of two 2.
            float scale = options.outWidth / boundWidth;
            options.inSampleSize = (int) (scale < 1.0f ? 1.0f : scale);
            Bitmap bit = BitmapFactory.decodeFile(originalPath, options);
            float width = bit.getWidth();
            float height = bit.getHeight();

            float bWidth = 0;
            float bHeight = 0;
            int windowWidth = ScreenSize.getScreenSize(view.getActivity()).width;

            // Sizing the frame. With no target size the frame is a square of screen width. A wide
            // or square target spans the screen width. A tall target spans the screen width in
            // height. For example, on a 1080 pixel screen a 600x800 target gives a height of 1080
            // and a width of 600/800*1080 = 810.
            if (cropWidth == 0 || cropHeight == 0) {
                bWidth = windowWidth;
                bHeight = windowWidth;
            } else if (cropHeight <= cropWidth) {
                bWidth = windowWidth;
                bHeight = cropHeight / (float) cropWidth * bWidth;
            } else {
                bHeight = windowWidth;
                bWidth = cropWidth / (float) cropHeight * bHeight;
            }

            view.getCropImageView().setCropRectWidth((int) bWidth);
            view.getCropImageView().setCropRectHeight((int) bHeight);
            view.getCropImageView().setInitEmptyMarginBottom(-1);

            // The upscale factor so the bitmap covers the frame in both directions. It never
            // shrinks. For example, a 600x900 bitmap in an 810x1080 frame gives 1.35 and 1.2, so
            // the larger value, 1.35, is used.
            float scaleWdith = (width < bWidth) ? (bWidth / width) : 1;
            float scaleHeight = (height < bHeight) ? (bHeight / height) : 1;
            float initScale = (scaleWdith > scaleHeight) ? scaleWdith : scaleHeight;

            ExifOrientationHelper.Orientation orientation = ExifOrientationHelper.parseOrientation(originalPath);
            Matrix matrix = null;
            // Matrix post calls apply in the order they are made. The mirror therefore comes
            // before the rotation, and the scale is applied last, to the already oriented image.
            if (orientation.mirrored || orientation.degrees != 0) {
                matrix = new Matrix();
                if (orientation.mirrored) {
                    matrix.postScale(-1, 1);
                }
                if (orientation.degrees != 0) {
                    matrix.postRotate(orientation.degrees);
                }
            }
            if (initScale > 1.0f) {
                if (matrix == null) {
                    matrix = new Matrix();
                }
                matrix.postScale(initScale, initScale);
            }

            if (matrix != null) {
                // A single filtered createBitmap applies mirror, rotation and scale together. If
                // none of them is needed, the decoded bitmap is returned unchanged.
                bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
            }
            return bit;
        }
        catch (Exception e) {
            // Any exception, including the one raised when the file cannot be decoded and bit is
            // null, ends up as a null result.
            LogUtil.debug("uvdev1", "decodeBitmap failed: " + e);
        }
        return null;
    }

    public void saveCrop() {
        if (params == null || params.mCurSelectPhoto == null) {
            return;
        }
        // Only a photo that is not yet selected counts against the limit, so a photo that is
        // already selected can still be re-cropped when the limit is full.
        if (!params.mCurSelectPhoto.selected && params.mSelectedCount >= params.maxCount) {
            view.showToast(String.format(view.getString(R.string.select_photo_max_count_tip), params.maxCount));
            return;
        }
        Bitmap bm = view.getCropImageView().getCroppedBitmap();
        if (bm != null && !bm.isRecycled()) {
            // With a fixed target size, the crop is passed to BitmapUtil.transform with cropWidth
            // and cropHeight. Otherwise it is saved at its cropped size.
            if (cropWidth != 0 && cropHeight != 0) {
                bm = BitmapUtil.transform(new Matrix(), bm, cropWidth, cropHeight, true, true);
            }
            final Bitmap bitmap = bm;

            final Matrix suppMatrix = new Matrix();
            suppMatrix.set(view.getCropImageView().getSuppMatrix());
            final Matrix baseMatrix = new Matrix();
            baseMatrix.set(view.getCropImageView().getBaseMatrix());
            // The view shows the centred cropped result before the processing check, so a repeated
            // tap during a save only refreshes the preview.
            view.getCropImageView().setImageBitmap(bitmap, true);
            view.getCropImageView().center(true, true);
            if (processing) {
                return;
            }
            processing = true;
            Matrix finalMatrix = new Matrix();
            finalMatrix.set(EditPhotoPresenter.this.baseMatrix);
            finalMatrix.postConcat(EditPhotoPresenter.this.suppMatrix);

            view.showWaitingDialog("请稍后", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (view.getActivity() != null) {
                        view.getActivity().finish();
                    }
                }
            });
            addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                    // The previous crop file is deleted and a new destination path is created
                    // before the JPEG is written at the shared quality. Any exception here goes to
                    // the error consumer.
                    FileUtil.deleteFile(params.mCurSelectPhoto.destCropPath);
                    params.mCurSelectPhoto.initDestCropPath();
                    FileOutputStream fos = new FileOutputStream(params.mCurSelectPhoto.destCropPath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, SelectPhotoParams.SELECT_PHOTO_QUALITY , fos);
                    fos.close();
                    RxUtil.emitValue(e, true);
                }
            }).compose(RxUtil.<Boolean>applyIoToMain()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                            if (! isSuccess) {
                                params.mCurSelectPhoto.isCroped = false;
                                view.showToastRes(R.string.edit_photo_failed);
                                processing = false;
                            } else {
                                view.showToast("剪裁成功");
                                params.mCurSelectPhoto.isCroped = true;
                                // On success the whole params object, including the new crop path
                                // and isCroped, is returned under EDIT_RESULT_PARAMS.
                                if (view.getActivity() != null) {
                                    // 通知刷新界面,更新新路径
                                    Intent data = new Intent();
                                    data.putExtra(EDIT_RESULT_PARAMS, params);
                                    view.getActivity().setResult(Activity.RESULT_OK, data);
                                    view.getActivity().finish();
                                }
                            }
                            view.dismissWaitingDialog();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    params.mCurSelectPhoto.isCroped = false;
                    view.showToastRes(R.string.edit_photo_failed);
                    view.dismissWaitingDialog();
                    processing = false;
                }
            }));
            return;
        }
        // Reached when the view returns no bitmap or a recycled one.
        params.mCurSelectPhoto.isCroped = false;
        view.showToastRes(R.string.edit_photo_failed);
    }
}
