/*
 * Hosts one child fragment at a time in home_av_container and swaps it whenever the radio
 * selection changes.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.iflytek.commonactivity.BaseFragment;
import com.uvoice.peiyinsoftware.R;

/**
 * The samples tab of the home screen: audio samples (AudioTabFragment) and video templates
 * (VideoTabFragment), switched by two radio tabs.
 */
public class AVSampleTabFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_av_sample_tab, container, false);
        RadioGroup tabs = view.findViewById(R.id.home_av_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the video tab, including -1 when the group is cleared,
                // shows the audio tab.
                showTab(checkedId == R.id.home_av_tab_video);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only on a fresh start: after a state restore the child fragment manager brings back the
        // earlier child, and showing another here would replace it.
        if (savedInstanceState == null) {
            showTab(false);
        }
    }

    private void showTab(boolean video) {
        // A new child is built on every switch, so the earlier child and its state are dropped.
        Fragment fragment = video ? new VideoTabFragment() : new AudioTabFragment();
        // commitAllowingStateLoss lets the switch go through even after state has been saved,
        // where commit would throw.
        getChildFragmentManager().beginTransaction().replace(R.id.home_av_container, fragment)
                .commitAllowingStateLoss();
    }
}
