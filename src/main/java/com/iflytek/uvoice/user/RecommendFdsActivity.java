/*
 * Hosts the recommend-friends screen with a RecommendFdsView controller and a right title button
 * that opens the reward-rule page in a UrlDialog. onCreate clears the right label and gives the
 * title content equal 75 dp margins on both sides.
 */
package com.iflytek.uvoice.user;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.iflytek.common.util.DensityUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.controlview.dialog.UrlDialog;
import com.uvoice.peiyinsoftware.R;

public class RecommendFdsActivity extends BaseTitleActivity {
    @Override
    protected int getTitleMode() {
        return 2;
    }

    @Override
    protected ActivityController createController() {
        return new RecommendFdsView(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rightNavLabel.setText("");
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleContent.getLayoutParams();
        // The margins are converted to pixels for the current screen; both are changed together so
        // the title stays centred.
        layoutParams.rightMargin = DensityUtils.dpToPx(75.0f, this);
        layoutParams.leftMargin = DensityUtils.dpToPx(75.0f, this);
        titleContent.setLayoutParams(layoutParams);
    }

    @Override
    protected void onRightNavClick() {
        // The page address comes from the reward_rule_url string resource.
        UrlDialog dialog = new UrlDialog(this, this, getString(R.string.reward_rule_url));
        dialog.show();
    }
}
