/*
 * Screen whose body is supplied by CategoryListPage through createController.
 */
package com.iflytek.uvoice.res;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * All sample categories, grouped (CategoryListPage).
 */
public class AllCategoryActivity extends BaseTitleActivity {

    @Override
    protected ActivityController createController() {
        return new CategoryListPage(this);
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    /**
     * The right title button has no action on this screen.
     */
    @Override
    protected void onRightNavClick() {
    }
}
