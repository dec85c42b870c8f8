/*
 * Shows a dialog with the management view bound to one H5Works item and a cancel button that
 * dismisses it; item clicks go straight to the listener passed in the constructor.
 */
package com.iflytek.uvoice.create.diyh5.works;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.H5Works;
import com.uvoice.peiyinsoftware.R;

public class H5WorksManageDialog extends BaseDialog implements View.OnClickListener
{
    private H5Works works;
    private H5WorksManageView manageView;
    private View cancelButton;
    private H5WorksManageView.OnItemClickListener itemClickListener;

    public H5WorksManageDialog(Context context, H5Works works, H5WorksManageView.OnItemClickListener listener)
    {
        super(context);
        this.works = works;
        this.itemClickListener = listener;
    }

    /**
     * bindWorks runs only in onCreate, so a works set after the dialog has been created is not
     * shown until the view is bound again.
     */
    public void setWorks(H5Works works)
    {
        this.works = works;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_h5works_manage);

        manageView = (H5WorksManageView) findViewById(R.id.view_manager);
        cancelButton = findViewById(R.id.cancel);

        manageView.bindWorks(works);
        cancelButton.setOnClickListener(this);
        manageView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Only the cancel button is registered with this listener; any other view is ignored.
     */
    @Override
    public void onClick(View view)
    {
        if (view == cancelButton)
        {
            dismiss();
        }
    }
}
