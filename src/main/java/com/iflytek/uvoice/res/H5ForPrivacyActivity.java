package com.iflytek.uvoice.res;

import android.os.Bundle;

/**
 * The agreement pages opened from the privacy screen: like CommonH5Activity, but the page gets the
 * informThirdExitOpenability script injected, so the page itself can close this screen.
 */
public class H5ForPrivacyActivity extends CommonH5Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("informThirdExitOpenability", true);
        super.onCreate(savedInstanceState);
    }
}
