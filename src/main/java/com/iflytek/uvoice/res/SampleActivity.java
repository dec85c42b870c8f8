package com.iflytek.uvoice.res;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Prog;

/**
 * The audio samples page (AudioSamplePage) opened from a push message; the title is the
 * program's name ("prog").
 */
public class SampleActivity extends BaseTitleActivity {

    @Override
    protected ActivityController createController() {
        return new AudioSamplePage(this);
    }

    @Override
    protected CharSequence getTitleText() {
        Prog prog = (Prog) getIntent().getSerializableExtra("prog");
        return prog != null ? prog.prog_name : super.getTitleText();
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected void onRightNavClick() {
    }
}
