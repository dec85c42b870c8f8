/*
 * Supplies a blank page controller: the host activity gets a plain empty View as content and a
 * null title, and every activity-result, dialog and cancel callback is accepted and ignored, so it
 * fills a page slot without adding any behavior of its own.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.DialogCallback;

public class EmptyPageView extends ActivityController {

    public EmptyPageView(AnimationActivity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        View view = new View(activity);
        return view;
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public void onDialogEvent(DialogCallback callback, int resultCode) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
