/*
 * Activity that hosts one BaseFragment in fragment_container; the fragment class is named by the
 * fragment_class_name extra and built by reflection, with the intent extras as its arguments. It
 * finishes when no fragment can be built, reuses the fragment restored under the tag fragment
 * after recreation, and forwards activity results and the page name to it.
 */
package com.iflytek.commonactivity;

import com.uvoice.peiyinsoftware.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class BaseFragmentActivity extends AnimationActivity {

    protected FragmentManager fragmentManager;
    protected BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Returning early from super.onCreate on an emulator does not stop this method, so the
        // layout and fragment are still set up there.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        fragment = createFragment(getIntent());
        if (fragment == null) {
            finish();
            return;
        }
        fragmentManager = getSupportFragmentManager();
        // After recreation the manager already holds the restored fragment; the freshly built one
        // is discarded and never added.
        if (fragmentManager.findFragmentByTag("fragment") instanceof BaseFragment) {
            fragment = (BaseFragment) fragmentManager.findFragmentByTag("fragment");
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.fragment_container, fragment, "fragment");
        ft.commitAllowingStateLoss();
    }

    protected int getLayoutId() {
        return R.layout.common_activity_fragment_activity;
    }

    protected BaseFragment createFragment(final Intent intent) {
        String fragmentClassName = intent.getStringExtra("fragment_class_name");
        if (fragmentClassName != null) {
            try {
                // Any failure, such as a missing class, a class without a public no-arg
                // constructor, or a type that is not a BaseFragment, returns null.
                BaseFragment f = (BaseFragment)Class.forName(fragmentClassName).newInstance();
                f.setArguments(intent.getExtras());
                return f;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    protected String getPageName() {
        return fragment != null ? fragment.getPageName() : "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
