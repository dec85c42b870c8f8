/*
 * Hosts an AudioTabFragment inside a page controller. createContentView inflates the layout, swaps
 * the fragment into its container and keeps the background view, which callers can then show or
 * hide through setBgVisible.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.DialogCallback;
import com.uvoice.peiyinsoftware.R;

public class AudioSamplePage extends ActivityController {

    /**
     * Background view from the layout. It is set only in createContentView, so setBgVisible must
     * not be called before the content is created.
     */
    private View bgView;
    public AudioSamplePage(AnimationActivity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        View mView = View.inflate(activity, R.layout.activity_audiosample, null);
        FragmentManager fm = activity.getSupportFragmentManager();
        AudioTabFragment fragment = new AudioTabFragment();
        // commitAllowingStateLoss lets the replace run even after the activity state has been
        // saved, at the cost of the transaction being lost if that state is restored.
        fm.beginTransaction().replace(R.id.rl_container, fragment).commitAllowingStateLoss();
        bgView = mView.findViewById(R.id.bgview);
        return mView;
    }

    public void setBgVisible(boolean visible) {
        if (visible) {
            bgView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden background takes no layout space.
            bgView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    @Override
    public void onDialogItemClick(DialogCallback dialog, int position) {

    }
}
