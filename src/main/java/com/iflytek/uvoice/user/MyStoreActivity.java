/*
 * Hosts the stored-items screen, with MyStoreFragment as controller and title mode 2. The right
 * nav toggles the fragment's select mode. The left nav first asks the fragment to leave select
 * mode, and the activity closes only if it was in neither select nor edit mode.
 */
package com.iflytek.uvoice.user;

import android.os.Bundle;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.idata.IDataTracker;

public class MyStoreActivity extends BaseTitleActivity {

    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setEditMode(false);

        IDataTracker.reportEvent("", null);
    }

    @Override
    protected ActivityController createController() {
        return new MyStoreFragment(this);
    }

    @Override
    protected int getTitleMode() {
        return 2;
    }

    @Override
    public void onLeftNavClick() {
        // exitSelectMode runs on every tap, so a tap during select mode only leaves select mode;
        // its result is what keeps the activity open.
        boolean exitingSelect = ((MyStoreFragment) controller).exitSelectMode();
        if (!editMode && !exitingSelect) {
            this.finish();
        }
    }
    
    @Override
    protected void onRightNavClick() {
        // The cast relies on createController always returning a MyStoreFragment.
        if (controller != null) {
            ((MyStoreFragment) controller).toggleSelectMode();
        }
    }

    public void setEditMode(boolean edit) {
        editMode = edit;
        if (editMode) {
            rightNavLabel.setText("");
        } else {
            rightNavLabel.setText("");
        }
    }
}
