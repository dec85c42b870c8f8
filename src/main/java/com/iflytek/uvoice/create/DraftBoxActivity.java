/*
 * Shows the user's drafts on a titled page whose content controller is MyDraftsFragment. On
 * creation it reports an event tagged with the "from.key" extra. The left button leaves edit or
 * select mode before it will close the page, and the right button toggles the fragment's select
 * mode and swaps the left icon for a label.
 */
package com.iflytek.uvoice.create;

import android.os.Bundle;
import android.view.View;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.uvoice.user.MyDraftsFragment;

import java.util.HashMap;
import java.util.Map;

public class DraftBoxActivity extends BaseTitleActivity {

    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEditMode(false);
        int category = getIntent().getIntExtra("from.key", -1);
        Map<String, String> param = new HashMap<String, String>();
        if (category == 1) {
            param.put("from", "1");
        } else if (category == 2) {
            param.put("from", "2");
        }
        // The event is always reported. Categories other than 1 or 2 send an empty parameter map.
        IDataTracker.reportEvent("", param);
    }

    @Override
    protected ActivityController createController() {
        return new MyDraftsFragment(this);
    }

    @Override
    public void onLeftNavClick() {
        // exitSelectMode runs before the test, so select mode ends even when edit mode alone keeps
        // the page open.
        boolean selectMode = ((MyDraftsFragment) controller).exitSelectMode();
        if (editMode || selectMode) {
            leftNavIcon.setVisibility(View.VISIBLE);
            leftNavLabel.setVisibility(View.GONE);
            return;
        }
        finish();
    }

    @Override
    protected void onRightNavClick() {
        leftNavIcon.setVisibility(View.GONE);
        leftNavLabel.setVisibility(View.VISIBLE);
        // The controller is cast to MyDraftsFragment, which is what createController returns.
        if (controller != null) {
            ((MyDraftsFragment) controller).toggleSelectMode();
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            rightNavLabel.setText("");
        } else {
            rightNavLabel.setText("");
        }
    }

    @Override
    protected int getTitleMode() {
        return 2;
    }

}
