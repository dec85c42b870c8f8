/*
 * Opens VirtualAnchorDetailPage either on the list of speakers passed in with a start index, or,
 * without that list, on one speaker whose only field set is the id taken from the intent's data
 * URI. The page also learns whether a caller waits for a result.
 */
package com.iflytek.uvoice.res;

import android.net.Uri;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Speaker;

import java.util.ArrayList;

/**
 * 主播详情：extra speakers（ArrayList&lt;Speaker&gt;）和 index，或链接 uvoice://speakerdetail?id=编号
 */
public class VirtualAnchorDetailActivity extends BaseTitleActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected ActivityController createController() {
        ArrayList<Speaker> speakers = (ArrayList<Speaker>) getIntent().getSerializableExtra("speakers");
        // Defaults to 0; the range is not checked here.
        int index = getIntent().getIntExtra("index", 0);
        Uri data = getIntent().getData();
        if (speakers == null) {
            speakers = new ArrayList<>();
            Speaker speaker = new Speaker();
            // Without a data URI the speaker number stays null.
            speaker.speaker_no = data != null ? data.getQueryParameter("id") : null;
            speakers.add(speaker);
            // The built list has a single entry, so any passed index is reset.
            index = 0;
        }
        // 以 startActivityForResult 打开时，选定的主播作为结果返回
        return new VirtualAnchorDetailPage(this, speakers, index, getCallingActivity() != null);
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected void onRightNavClick() {
    }
}
