/*
 * Checks what ConfigInitializer leaves in AppConfig. appKey holds the address from the
 * uvoice.server system property, or a fixed address when that property is absent. secret holds the
 * app_channel string, and versionCode comes from the base config stored through
 * CacheForEverHelper.
 */
package com.iflytek.uvoice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.iflytek.domain.config.AppConfig;
import com.iflytek.stubserver.StubServer;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.uvoice.peiyinsoftware.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the application sets up at its start (ConfigInitializer). */
@RunWith(RobolectricTestRunner.class)
public class StartConfigTest {

    /**
     * Set before any test runs, so the application built for each test reads the stub server's
     * address when it starts.
     */
    @BeforeClass
    public static void server() throws Exception {
        System.setProperty("uvoice.server", StubServer.shared().apiUrl());
    }

    @Test
    public void theSettingPointsTheAppAtTheServerAndAMissingChannelFallsBackToTheDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(StubServer.shared().apiUrl(), AppConfig.appKey);
        assertEquals(app.getString(R.string.app_channel), AppConfig.secret);
        assertFalse(AppConfig.debugMode);
        // clearProperty returns the previous value, and the finally block restores it so later
        // tests still point at the stub server.
        String url = System.clearProperty("uvoice.server");
        try {
            ConfigInitializer.applyConfig(app);
            assertEquals("http://m.dubbing.example/api-mobile/", AppConfig.appKey);
        } finally {
            System.setProperty("uvoice.server", url);
        }
    }

    @Test
    public void aLaterStartTakesTheServerVersionFromTheStoredBaseConfig() throws Exception {
        AppBaseConfigResult config = new AppBaseConfigResult();
        config.version_num = 42;
        CacheForEverHelper.cacheAppBaseConfig(config);
        // Zeroed first, so the 42 asserted below can only come from applyConfig reading the stored
        // config.
        AppConfig.versionCode = 0;
        // the write is queued: wait for it, then start again
        CacheForEverHelper.getInstance().executor.submit(() -> { }).get();
        // Polls up to 50 times, 20 ms apart (about 1 s), until the stored config can be read back.
        for (int i = 0; i < 50 && CacheForEverHelper.getAppBaseConfig() == null; i++) {
            Thread.sleep(20);
        }
        ConfigInitializer.applyConfig(RuntimeEnvironment.getApplication());
        assertEquals(42, AppConfig.versionCode);
    }
}
