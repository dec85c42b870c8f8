/*
 * Hosts the crop screen. It reads the selection parameters from its arguments, builds the
 * presenter from them, and exposes the crop view for the presenter to fill and read. Cropping
 * starts on lazy load. The right title button saves the crop, and the rotate button turns the
 * image in the view by 90 degrees.
 */
package com.iflytek.uvoice.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.cropimage.ViewCropImage;
import com.uvoice.peiyinsoftware.R;

public class EditPhotoFragment extends BaseFragment<EditPhotoPresenter> implements View.OnClickListener {
    private SelectPhotoParams photoParams;
    private ViewCropImage cropImageView;
    private View rotateView;


    @Override
    protected EditPhotoPresenter createPresenter() {
        // This depends on onParseArguments having stored photoParams already, because the
        // presenter constructor reads its width and height at once.
        return tryLoadData();
    }

    @Override
    protected void onParseArguments(Bundle bundle) {
        if (bundle != null) {
            photoParams = (SelectPhotoParams) bundle.getSerializable(SelectPhotoListFragment.SELECT_PARAMS);
        }
    }

    protected  EditPhotoPresenter tryLoadData() {
        return new EditPhotoPresenter(getContext(), this, photoParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_photo_fragment, null, false);
        cropImageView = (ViewCropImage) view.findViewById(R.id.crop_image_view);
        rotateView = view.findViewById(R.id.rotate_tv);
        rotateView.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onLazyLoad() {
        presenter.startCrop();
    }

    @Override
    public void onRightBtnClick() {
        presenter.saveCrop();
    }

    /**
     * The presenter uses this view to set the crop frame and the bitmap, to read both matrices and
     * to get the cropped bitmap.
     */
    public ViewCropImage getCropImageView() {
        return cropImageView;
    }

    @Override
    public void onClick(View view) {
        if (view == rotateView) {
            // Rotation only changes the crop view. No state is kept in this fragment.
            cropImageView.rotate(90);
        }
    }

    @Override
    public String getTitle() {
        return "图片剪裁";
    }

    @Override
    public int getRightIconRes() {
        return R.drawable.selector_right_hook;
    }
}
