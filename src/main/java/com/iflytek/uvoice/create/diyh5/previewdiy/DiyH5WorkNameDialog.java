/*
 * Shows a dialog for entering the work's main title and subtitle and passes both to
 * OnNameConfirmListener when confirmed. The values passed to newInstance pre-fill the fields. When
 * no subtitle is given, the subtitle is filled from the synthesized speaking text. Both fields
 * must be non-empty before the listener is called and the dialog closes, and each field has a
 * clear button.
 */
package com.iflytek.uvoice.create.diyh5.previewdiy;

import android.databinding.DataBindingUtil;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.iflytek.common.util.LengthInputFilter;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.BaseDialogFragment;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.uvoice.databinding.NameEditDialogBinding;
import com.uvoice.peiyinsoftware.R;

//输入作品主标题和副标题
public class DiyH5WorkNameDialog extends BaseDialogFragment implements View.OnClickListener {
    private NameEditDialogBinding binding;
    private View cancelButton, okButton;
    private SynthInfo synthInfo;
    private String mainTitle;
    private String subtitle;
    private OnNameConfirmListener listener;

    /**
     * The listener and initial values are stored in fields rather than in fragment arguments, and
     * onCreateContentView reads them.
     */
    public static DiyH5WorkNameDialog newInstance(OnNameConfirmListener listener, SynthInfo synthInfo, String mainTitle, String subtitle) {
        DiyH5WorkNameDialog dialog = new DiyH5WorkNameDialog();
        dialog.listener = listener;
        dialog.synthInfo = synthInfo;
        dialog.mainTitle = mainTitle;
        dialog.subtitle = subtitle;
        return dialog;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        binding = DataBindingUtil.inflate(inflater, R.layout.diy_h5_work_name_dialog, null, false);

        binding.mainNameEdit.setText(mainTitle);
        // A subtitle passed in wins. Otherwise the speaking text is passed to StringUtils.truncate
        // with 10. With neither, the field stays as the layout defines it.
        if (StringUtils.isNotEmpty(subtitle)) {
            binding.subNameEdit.setText(subtitle);
        } else if (synthInfo != null) {
            binding.subNameEdit.setText(StringUtils.truncate(synthInfo.speaking_text, 10));
        }

        LengthInputFilter inputFilter = new LengthInputFilter(binding.mainNameEdit, getContext(), 2, 25);
        inputFilter.setTipText("");
        // setFilters replaces any filters already on the field, so LengthInputFilter is the only
        // filter on each edit.
        binding.mainNameEdit.setFilters(new InputFilter[] {inputFilter});

        LengthInputFilter inputFilter2 = new LengthInputFilter(binding.subNameEdit, getContext(), 2, 35);
        inputFilter2.setTipText("");
        binding.subNameEdit.setFilters(new InputFilter[] {inputFilter2});

        okButton = binding.cancelOkLayout.findViewById(R.id.dlg_ok);
        okButton.setOnClickListener(this);
        cancelButton = binding.cancelOkLayout.findViewById(R.id.dlg_cancel);
        cancelButton.setOnClickListener(this);
        binding.mainNameClear.setOnClickListener(this);
        binding.subNameClear.setOnClickListener(this);

        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) { //确定名称
            String mainName = binding.mainNameEdit.getText().toString();
            String subName = binding.subNameEdit.getText().toString();
            // An empty field shows its own toast and keeps the dialog open. The main title is
            // checked first.
            if (StringUtils.isEmpty(mainName)) {
                Toast.makeText(getContext(), R.string.diy_h5_work_name_main_title, Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtils.isEmpty(subName)) {
                Toast.makeText(getContext(), R.string.diy_h5_work_name_subtitle, Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog closes after confirming even when there is no listener.
            if (listener != null) {
                listener.onConfirm(mainName, subName);
            }
            dismiss();
        } else if (v == cancelButton) {
            dismiss();
        } else if (v == binding.mainNameClear) {
            binding.mainNameEdit.setText("");
        } else if (v == binding.subNameClear) {
            binding.subNameEdit.setText("");
        }
    }

    public interface OnNameConfirmListener{
        void onConfirm(String mainName, String subName);
    }
}
