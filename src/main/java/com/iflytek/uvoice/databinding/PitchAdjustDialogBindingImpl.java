/*
 * Generated binding for the pitch dialog: the constructor maps the layout into five slots, gives
 * slots 1 to 4 to the base class and schedules a first pass. In executeBindings the dirty flags
 * are taken and cleared under the lock, and the listeners are attached only when bit 0x2, set by
 * invalidateAll, is present. Clicks return through onViewClick, which sends them by source id to
 * whichever dialog is set at that moment.
 */
package com.iflytek.uvoice.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.iflytek.uvoice.create.PitchAdjustDialog;
import com.iflytek.uvoice.generated.callback.ClickCallback;
import com.uvoice.peiyinsoftware.R;

public class PitchAdjustDialogBindingImpl extends PitchAdjustDialogBinding implements ClickCallback.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots for views that have an id but no binding tag.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 and 2 are the clickable texts, tagged binding_1 and binding_2 in the layout.
        sViewsWithIds.put(R.id.seek_bar, 3);
        sViewsWithIds.put(R.id.seek_tv, 4);
    }
    // views
    private final android.support.constraint.ConstraintLayout rootLayout;
    // listeners
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;

    public PitchAdjustDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: 0 is the root, 1 and 2 the tagged texts, 3 and 4 the id views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private PitchAdjustDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.SeekBar) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        // The tags were needed only for mapping, so they are cleared.
        this.rootLayout.setTag(null);
        this.cancelTv.setTag(null);
        this.confirmTv.setTag(null);
        setRootTag(root);
        // Source ids 1 and 2 are the cases handled in onViewClick.
        mCallback1 = new ClickCallback(this, 1);
        mCallback2 = new ClickCallback(this, 2);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Assigned, not or-ed: a pending 0x1 is dropped, which loses nothing because
            // executeBindings acts only on 0x2.
            mDirtyFlags = 0x2L;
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

    public void setPitchAdjustDialog(PitchAdjustDialog pitchAdjustDialog) {
        this.mPitchAdjustDialog = pitchAdjustDialog;
        synchronized(this) {
            // Bit 0x1 only schedules a pass; no binding reads the dialog, so nothing is redrawn.
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a setter running during the pass sets new bits and
        // schedules another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The click listeners do not depend on the variable: they read it on each click.
        if ((dirtyFlags & 0x2L) != 0) {
            this.cancelTv.setOnClickListener(mCallback1);
            this.confirmTv.setOnClickListener(mCallback2);
        }
    }

    @Override
    public final void onViewClick(int sourceId, View callbackArg_0) {
        // Read once into a local so the null check and the call see the same dialog; a click
        // before any dialog is set does nothing.
        PitchAdjustDialog pitchAdjustDialog = mPitchAdjustDialog;
        if (pitchAdjustDialog == null) {
            return;
        }
        switch (sourceId) {
            case 1:
                pitchAdjustDialog.resetPitch();
                break;
            case 2:
                pitchAdjustDialog.confirm();
                break;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
