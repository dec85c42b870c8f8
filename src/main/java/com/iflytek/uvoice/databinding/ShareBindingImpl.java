package com.iflytek.uvoice.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/**
 * Binding of h5_work_share_fragment: the layout binds no views and no variables, so only the root is kept.
 */
public class ShareBindingImpl extends RootBindingImpl {

    public ShareBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
