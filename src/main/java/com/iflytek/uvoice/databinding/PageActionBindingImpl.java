/*
 * Connects a layout with a ConstraintLayout root to its title text view and two buttons, found by
 * resource id through sViewsWithIds. The public constructor has mapBindings fill a four-slot
 * array, where slot 0 is the root and slots 1 to 3 follow the table. The private constructor casts
 * those slots, hands them to the superclass and calls invalidateAll. One dirty-flag long, read and
 * written only while synchronized on this instance, records whether a rebind is pending.
 */
package com.iflytek.uvoice.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.uvoice.peiyinsoftware.R;

public class PageActionBindingImpl extends ConfirmBarBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_tv, 1);
        sViewsWithIds.put(R.id.delete_last_page_btn, 2);
        sViewsWithIds.put(R.id.direct_create_btn, 3);
    }
    // views
    private final android.support.constraint.ConstraintLayout rootLayout;

    public PageActionBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PageActionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes the delete button (slot 2), the create button (slot 3) and then the
        // title (slot 1), so these indexes must stay in step with the table above.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[1]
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
