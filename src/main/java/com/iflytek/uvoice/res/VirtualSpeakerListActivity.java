/*
 * Opens a speaker list filtered by tag, with the tag read from the launching intent's data URI.
 * The inline controller inflates a plain container and places an AnchorFragment in it, passing a
 * Tag and type 1 as its arguments. The same query parameter also becomes the page title.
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
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.Tag;
import com.uvoice.peiyinsoftware.R;

public class VirtualSpeakerListActivity extends BaseTitleActivity {
    
    @Override
    protected ActivityController createController() {
        
        return new ActivityController(this) {
            
            @Override
            protected View createContentView() {
                
                View contentView = LayoutInflater.from(activity).inflate(R.layout.fragment_container,
                        null);
                
                AnchorFragment fragment = new AnchorFragment();
                
                Bundle bundle = new Bundle();
                Tag tag = new Tag();
                // Requires the launching intent to carry a data URI, since getData is dereferenced
                // directly. A URI without the tag parameter gives a null tag name.
                String tagName = VirtualSpeakerListActivity.this.getIntent().getData().getQueryParameter("tag");
                tag.setTagName(tagName);
                bundle.putSerializable("key_tag", tag);
                bundle.putInt("type", 1);
                // The arguments are set before the transaction commits, so they are in place when
                // the fragment is created.
                fragment.setArguments(bundle);
                
                FragmentTransaction ft = VirtualSpeakerListActivity.this.getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, fragment);
                // Unlike commitAllowingStateLoss, commit throws if the activity state has already
                // been saved.
                ft.commit();
                
                return contentView;
            }
            
            @Override
            public void onCancel(DialogInterface dialog) {

            }
            
            @Override
            public void onDialogItemClick(DialogCallback dialog, int position) {

            }
            
            @Override
            public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {

            }
            
            @Override
            public CharSequence getTitle() {
                // Reads the same query parameter again, so the title always matches the tag passed
                // to the fragment.
                return VirtualSpeakerListActivity.this.getIntent().getData().getQueryParameter("tag");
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
