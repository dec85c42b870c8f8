/*
 * Finds the thirteen views of a form by resource id and passes them to UnregisterBinding.
 * mapBindings fills a fourteen-slot array: slot 0 is the ConstraintLayout root and slots 1 to 13
 * follow sViewsWithIds. The private constructor casts each slot to its widget type, clears the
 * root's tag, and calls setRootTag and invalidateAll. A single dirty-flag long, touched only under
 * synchronized(this), tells hasPendingBindings whether executeBindings still has to run.
 */
package com.iflytek.uvoice.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.uvoice.peiyinsoftware.R;

public class UnregisterBindingImpl extends UnregisterBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each id's slot number is the index the private constructor reads back. Adding a view
        // therefore means a new slot here, a larger count in mapBindings and a matching cast.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.radio_group, 1);
        sViewsWithIds.put(R.id.unbind, 2);
        sViewsWithIds.put(R.id.privacy, 3);
        sViewsWithIds.put(R.id.redundant, 4);
        sViewsWithIds.put(R.id.use_hard, 5);
        sViewsWithIds.put(R.id.use_another, 6);
        sViewsWithIds.put(R.id.use_another_edit_text, 7);
        sViewsWithIds.put(R.id.other, 8);
        sViewsWithIds.put(R.id.other_edit_text, 9);
        sViewsWithIds.put(R.id.tip_tv, 10);
        sViewsWithIds.put(R.id.tip_content_tv, 11);
        sViewsWithIds.put(R.id.checkbox, 12);
        sViewsWithIds.put(R.id.unregister_btn, 13);
    }
    // views
    private final android.support.constraint.ConstraintLayout rootLayout;

    public UnregisterBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private UnregisterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the superclass's alphabetical parameters, not slot order: checkbox comes
        // first and reads slot 12, other reads slot 8, other_edit_text reads slot 9, and so on. A
        // ClassCastException here means a slot and a widget type disagree.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[12]
            , (android.widget.RadioButton) bindings[8]
            , (android.widget.EditText) bindings[9]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioGroup) bindings[1]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.Button) bindings[13]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.EditText) bindings[7]
            , (android.widget.RadioButton) bindings[5]
            );
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
