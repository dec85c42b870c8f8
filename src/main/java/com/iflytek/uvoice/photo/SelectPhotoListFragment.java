/*
 * Shows the local photo grid and drives the selection. Once the storage permissions are granted,
 * it shows a scanning dialog and asks the presenter to load the photos, which come back through
 * showPhotos. The activity title also works as an album switch, and its arrow icon changes while
 * the album popup is open. The confirm button shows the selected count against the maximum. An OK
 * result for request code 10 is passed to the presenter, and the affected cell is redrawn.
 */
package com.iflytek.uvoice.photo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.iflytek.commonbizhelper.photosel.Photo;
import com.iflytek.controlview.divider.HorizontalDividerItemDecoration;
import com.iflytek.uvoice.databinding.RecyclerBinding;
import com.uvoice.peiyinsoftware.R;

import java.util.List;

public class SelectPhotoListFragment extends BaseFragment<SelectPhotoPresenter> implements View.OnClickListener{

    /**
     * The key under which SelectPhotoParams travels in arguments and extras between the list,
     * preview and edit screens.
     */
    public static final String SELECT_PARAMS = "select_photo_params";
    private RecyclerBinding binding;
    private TextView titleView;

    private SelectPhotoParams params;
    private SelectPhotoListAdapter adapter;

    @Override
    protected SelectPhotoPresenter createPresenter() {
        // This depends on onParseArguments having stored params already, because the presenter
        // receives them here.
        return tryLoadData();
    }

    @Override
    protected void onParseArguments(Bundle bundle) {
        if (bundle != null) {
            params = (SelectPhotoParams) bundle.getSerializable(SELECT_PARAMS);
        }
    }

    protected  SelectPhotoPresenter tryLoadData() {
        return new SelectPhotoPresenter(getContext(), this, params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (RecyclerBinding) DataBindingUtil.inflate(inflater, R.layout.select_photo_list_fragment, null, false);
        setupViews();
        return binding.getRoot();
    }

    private void setupViews() {
        binding.confirmSelectBtn.setOnClickListener(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        binding.recyclerView.setLayoutManager(gridLayoutManager);
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(getContext());
        builder.drawable(R.drawable.select_photo_divider);
        binding.recyclerView.addItemDecoration(builder.build());
        // The button starts at zero selected. This reads params.maxCount, so params must already
        // be set.
        updateConfirmText(0);

        if (getActivity() != null) {
            // The host must be a BaseTitleFragmentActivity, because the title view is cast from it
            // and reused as the album switch.
            titleView = ((BaseTitleFragmentActivity) getActivity()).getTitleTextView();
            titleView.setOnClickListener(this);
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.select_photo_album_open, 0);
        }
    }

    @Override
    protected void onLazyLoad() {
        // Loading waits until both storage permissions are decided. The outcome arrives in
        // onPermissionsGranted or onPermissionsDenied.
        requestPermission(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    public void showScanningDialog() {
        showWaitingDialog("扫描中...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the scan closes the whole screen.
                activity.finish();
            }
        });
    }

    public void showPhotos(String albumTitle, List<Photo> photos) {
        titleView.setText(albumTitle);
        // The adapter is created on the first result and kept, so later calls only replace its
        // list.
        if (adapter == null) {
            adapter = new SelectPhotoListAdapter(getContext(), photos, presenter);
            binding.recyclerView.setAdapter(adapter);
        } else {
            adapter.setPhotos(photos);
        }
    }

    @Override
    protected void onPermissionsDenied(List permissons) {
        // Denial shows a tip and then closes the screen.
        showToastRes(R.string.sd_permission_dlg_tip);
        finishActivity();
    }

    @Override
    protected void onPermissionsGranted(List permissons) {
        // With no presenter, neither the dialog nor the loading starts.
        if (presenter != null) {
            showScanningDialog();
            presenter.loadAllPhotos();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == titleView) {
            if (getActivity() != null) {
                presenter.showAlbumPopup(((BaseTitleFragmentActivity) getActivity()).getTitleLayout());
                // The arrow switches to the closed icon while the popup is shown, and
                // resetAlbumIcon restores the open one.
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.select_photo_album_close, 0);
            }
        } else if (view == binding.confirmSelectBtn) {
            presenter.confirmSelection();
        }
    }

    public void resetAlbumIcon() {
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.select_photo_album_open, 0);
    }

    public void updateConfirmText(int selectCount) {
        // The selected count and params.maxCount fill the confirm label, in that order.
        binding.confirmSelectBtn.setText(String.format(getString(R.string.select_photo_confirm), selectCount, params.maxCount));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any params returned under EDIT_RESULT_PARAMS go to the presenter. The presenter's
        // current cell is redrawn even when data is null.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                SelectPhotoParams params = (SelectPhotoParams) data.getSerializableExtra(EditPhotoPresenter.EDIT_RESULT_PARAMS);
                presenter.onPhotoCropped(params);
            }
            adapter.notifyItemChanged(presenter.getCurrentIndex());
        }
    }

    @Override
    public String getTitle() {
        return  "本地图片";
    }
}
