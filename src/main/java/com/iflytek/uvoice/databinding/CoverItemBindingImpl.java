package com.iflytek.uvoice.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/**
 * Binding of h5_template_item_layout: the layout binds no views and no variables, so only the root is kept.
 */
public class CoverItemBindingImpl extends RootBindingImpl {

    public CoverItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
