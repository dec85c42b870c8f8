package com.iflytek.uvoice.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/**
 * Binding of h5_work_share_link_layout: the layout binds no views and no variables, so only the root is kept.
 */
public class ThumbItemBindingImpl extends RootBindingImpl {

    public ThumbItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
