/*
 * Shows a bottom sheet asking whether to delete the work's last page, and shows that page's price
 * from the cached app config. Each button reports its choice to OnTypeSelectListener as 1 to
 * delete or 0 to keep, then closes the sheet.
 */
package com.iflytek.uvoice.create.diyh5.previewdiy;

import android.databinding.DataBindingUtil;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.iflytek.common.util.NumberUtil;
import com.iflytek.controlview.dialog.BaseDialogFragment;
import com.iflytek.uvoice.databinding.ConfirmBarBinding;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.uvoice.peiyinsoftware.R;

//选择是否删除最后一页的对话框
public class SelectDiyH5TypeDialog extends BaseDialogFragment implements View.OnClickListener {
    private ConfirmBarBinding binding;
    private OnTypeSelectListener listener;

    public static SelectDiyH5TypeDialog newInstance(OnTypeSelectListener listener) {
        SelectDiyH5TypeDialog dialog = new SelectDiyH5TypeDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        binding = DataBindingUtil.inflate(inflater, R.layout.select_diy_h5_type_dialog, null, false);

        AppBaseConfigResult configResult = CacheForEverHelper.getAppBaseConfig();
        // Without a cached config or diyH5Config, the price falls back to 500 before
        // NumberUtil.formatCoins formats it.
        String ps = NumberUtil.formatCoins(configResult != null && configResult.diyH5Config != null ?
                configResult.diyH5Config.getLast_page_price() : 500);
        // The formatted price fills both placeholders of the button text.
        binding.cancelBtn.setText(String.format(getString(R.string.diy_h5_delete_last_page_btn), ps, ps));

        binding.cancelBtn.setOnClickListener(this);
        binding.confirmBtn.setOnClickListener(this);
        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        // The cancel button reports 1 and the confirm button reports 0. DiyH5PreviewPresenter
        // stores this value as deleteLastPage.
        if (v == binding.cancelBtn) { //删除最后一页
            if (listener != null) {
                listener.onTypeSelected(1);
            }
            dismiss();
        } else if (v == binding.confirmBtn) { //不删除最后一页
            if (listener != null) {
                listener.onTypeSelected(0);
            }
            dismiss();
        }
    }

    @Override
    protected void configureWindow() {
        // The window is full width with content height and anchored to the bottom. A dialog
        // without a window is left unchanged.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public interface OnTypeSelectListener{
        void onTypeSelected(int type);
    }
}
