/*
 * Fills the panel with the works' own speaker picture and name, plus the works' text; the
 * multi-speaker panel shows the works' picture instead.
 */
package com.iflytek.uvoice.res;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.bean.BaseWorks;

/**
 * InfoPanel of a works read by one speaker.
 */
public class SingleSpeakerInfoPanel extends InfoPanel {

    public SingleSpeakerInfoPanel(AnimationActivity activity) {
        super(activity);
    }

    @Override
    public void bind(BaseWorks works) {
        bindSpeaker(works.getSpeakerImgUrl(), works.getSpeakerName());
        worksText.setText(works.getWorksText());
    }
}
