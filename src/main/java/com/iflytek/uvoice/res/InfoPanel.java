/*
 * Builds the works info view from works_info_panel and leaves filling it to the subclasses' bind,
 * which use bindSpeaker for the speaker. The player side drives updateProgress, onStop and
 * onError, and the text's scroll offset follows playback in proportion to position over duration.
 */
package com.iflytek.uvoice.res;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.domain.bean.BaseWorks;
import com.uvoice.peiyinsoftware.R;

/**
 * The works' details on its play page: speaker picture and name over the works' text. While the
 * works plays the text scrolls along with the playback position; a stop or an error scrolls back.
 */
public abstract class InfoPanel {

    protected final AnimationActivity activity;
    private final View view;
    protected final SimpleDraweeView speakerImage;
    protected final TextView speakerName;
    protected final TextView worksText;
    private final ScrollView textScroll;

    protected InfoPanel(AnimationActivity activity) {
        this.activity = activity;
        view = View.inflate(activity, R.layout.works_info_panel, null);
        speakerImage = view.findViewById(R.id.user_avatar);
        speakerName = view.findViewById(R.id.user_name);
        worksText = view.findViewById(R.id.works_text);
        textScroll = view.findViewById(R.id.works_text_scroll);
    }

    public View getView() {
        return view;
    }

    public abstract void bind(BaseWorks works);

    protected void bindSpeaker(String imgUrl, String name) {
        FrescoCacheUtil.loadImage(speakerImage, imgUrl);
        speakerName.setText(name);
    }

    public void updateProgress(int position, int duration) {
        // A zero duration would divide by zero below.
        if (duration <= 0) {
            return;
        }
        // How far the text can scroll; zero or less when the text fits, and then nothing scrolls.
        int range = worksText.getHeight() - textScroll.getHeight();
        if (range > 0) {
            // The long cast keeps the product from overflowing int; for example, range 600,
            // position 30000, duration 120000 gives 600 * 30000 / 120000 = 150 pixels.
            textScroll.smoothScrollTo(0, (int) ((long) range * position / duration));
        }
    }

    public void onStart() {
    }

    public void onStop() {
        // Jumps straight to the top instead of animating.
        textScroll.scrollTo(0, 0);
    }

    public void onError() {
        textScroll.scrollTo(0, 0);
    }
}
