package com.iflytek.uvoice.res;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.bean.BaseWorks;
import com.uvoice.peiyinsoftware.R;

/**
 * InfoPanel of a works read by several speakers: the works' picture, the number of speakers, and
 * the whole text.
 */
public class MultiSpeakerInfoPanel extends InfoPanel {

    public MultiSpeakerInfoPanel(AnimationActivity activity) {
        super(activity);
    }

    @Override
    public void bind(BaseWorks works) {
        bindSpeaker(works.getImgUrl(), activity.getString(R.string.home_multi_speakers, works.speakerSimpleSize()));
        worksText.setText(works.getWorksText());
    }
}
