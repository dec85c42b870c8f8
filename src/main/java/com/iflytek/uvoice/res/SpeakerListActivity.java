/*
 * Shows the real-person speakers of the tag from "speaker_tag" by putting an AnchorFragment into
 * fragment_container, with the tag's name as the title. The tag is read once and captured by the
 * controller; when it is missing, the title is empty and the fragment gets a null key_tag.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.uvoice.peiyinsoftware.R;

/**
 * 真人主播分类列表，extra speaker_tag（Tag）
 */
public class SpeakerListActivity extends BaseTitleActivity {

    @Override
    protected ActivityController createController() {
        final Tag tag = (Tag) getIntent().getSerializableExtra("speaker_tag");
        return new ActivityController(this) {

            @Override
            protected View createContentView() {
                // Inflated without a parent; the controller returns it as the page's content.
                View contentView = LayoutInflater.from(activity).inflate(R.layout.fragment_container, null);
                AnchorFragment fragment = new AnchorFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_tag", tag);
                // Selects the real-person speaker list rather than another speaker type.
                bundle.putInt("type", Speaker.SPEAKERTYPE_REAL);
                fragment.setArguments(bundle);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, fragment);
                // commit() is asynchronous, so the fragment is placed into R.id.container later,
                // when the transaction runs.
                ft.commit();
                return contentView;
            }

            @Override
            public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public CharSequence getTitle() {
                // An empty title rather than null when no tag came with the intent.
                return tag != null ? tag.getTagName() : "";
            }

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        };
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected void onRightNavClick() {
    }
}
