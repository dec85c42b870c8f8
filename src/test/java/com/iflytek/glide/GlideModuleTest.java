/*
 * Checks that Glide, once set up for an activity, hands out the app's own request manager and
 * request builder types and registers an OkHttp-backed loader among the model loaders for
 * GlideUrl.
 */
package com.iflytek.glide;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GlideModuleTest {

    @After
    public void tearDown() {
        // Resets the Glide singleton so the next test builds it afresh.
        Glide.tearDown();
    }

    @Test
    public void glideUsesTheAppModulesRequestManagersAndOkHttpLoader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(Glide.with(activity) instanceof GlideRequestManager);
        assertTrue(Glide.with(activity).load("http://127.0.0.1/a.png") instanceof GlideRequestBuilder);

        List<ModelLoader<GlideUrl, ?>> loaders =
                Glide.get(activity).getRegistry().getModelLoaders(new GlideUrl("http://127.0.0.1/a.png"));
        boolean okHttp = false;
        for (ModelLoader<GlideUrl, ?> loader : loaders) {
            // Several loaders can serve a GlideUrl; the test only requires one of them to be an
            // OkHttpUrlLoader.
            okHttp |= loader instanceof OkHttpUrlLoader;
        }
        assertTrue(okHttp);
    }
}
