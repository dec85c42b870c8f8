/*
 * Shows one photo at full size, with a select action in the title bar. Selecting opens the crop
 * screen in a new BaseTitleFragmentActivity under request code 20. Whatever that screen returns is
 * passed straight back to this activity's caller, and then this activity finishes.
 */
package com.iflytek.uvoice.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.uvoice.peiyinsoftware.R;

public class SelectPhotoPreviewFragment extends BaseFragment {
    private SelectPhotoParams params;
    private ImageView previewImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Parsed in onCreate, so params is ready before onCreateView and getTitle use it.
            params = (SelectPhotoParams) bundle.getSerializable(SelectPhotoListFragment.SELECT_PARAMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_photo_preview_fragment, null, false);
        previewImage = (ImageView) view.findViewById(R.id.preview_iv);
        if (params != null && params.mCurSelectPhoto != null) {
            Glide.with(this).load(params.mCurSelectPhoto.getShowPath()).into(previewImage);
        }
        return view;
    }

    @Override
    public String getSubtitle() {
        return "选择";
    }

    @Override
    public void onRightTextClick() {
        // Editing is allowed when params is missing, when the photo is already selected, or when
        // fewer than maxCount photos are selected. For example, with a limit of 9 and 9 selected,
        // only an already selected photo can be opened.
        if (params == null || (params.mCurSelectPhoto != null && params.mCurSelectPhoto.selected)
                || params.mSelectedCount < params.maxCount) {
            Intent intent = new Intent(getContext(), BaseTitleFragmentActivity.class);
            intent.putExtra("fragment_class_name", EditPhotoFragment.class.getName());
            intent.putExtra(SelectPhotoListFragment.SELECT_PARAMS, params);
            startActivityForResult(intent, 20);
        } else {
            showToast(String.format(getString(R.string.select_photo_max_count_tip), params.maxCount));
        }
    }

    @Override
    public String getTitle() {
        // Without a current photo the title falls back to a fixed label.
        if (params != null && params.mCurSelectPhoto != null) {
            return params.mCurSelectPhoto.title;
        }
        return "图片预览";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are forwarded unchanged, including a cancelled result, and this
        // screen closes.
        if (requestCode == 20 && getActivity() != null) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }
}
