/*
 * Checks, under Robolectric, where StorageDirs puts its folders and cache files, and how
 * FileUtil.moveFile treats a file already at its target. It also checks that concurrent makeDirs
 * calls each succeed. Finally it covers how PhoneInfoMgr, NetworkUtil, NetworkUtils and DeviceInfo
 * read SIM, network and device details from shadowed system services.
 */
package com.iflytek.common.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.iflytek.common.util.FileUtil;
import com.iflytek.domain.config.DeviceInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceStorageTest {

    @Test
    public void storageDirsLiveUnderTheAppFolderAndAreCreated() {
        Application app = RuntimeEnvironment.getApplication();
        StorageDirs dirs = new StorageDirs("peiyinge");   // this run's storage root
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/peiyinge/";

        // Folder paths are expected with a trailing slash under the storage root.
        assertEquals(root + "works/", dirs.getWorksDir());
        // Asking for these folders is expected to create them on disk.
        assertTrue(new File(dirs.getBgMusicDir()).isDirectory());
        assertTrue(new File(dirs.getLogDir()).isDirectory());
        assertEquals(app.getCacheDir().getAbsolutePath() + "/workscache/", dirs.getWorksCacheDir(app));
        // a cache key becomes a safe fixed-length file name; the same key the same file
        String a = dirs.getAudioCacheFileByParams(app, "你好/世界", "xiaoyan", "50", 5, 10, true);
        assertEquals(a, dirs.getAudioCacheFileByParams(app, "你好/世界", "xiaoyan", "50", 5, 10, true));
        // The key holds a slash and Chinese text, yet the name is 32 lowercase hex characters, so
        // it never adds a path segment.
        assertTrue(new File(a).getName().matches("[0-9a-f]{32}"));
        // a plain file where a directory belongs is replaced
        File blocker = new File(root + "diyh5");
        // Any leftover from an earlier run is removed first so that createNewFile below can
        // succeed.
        blocker.delete();
        assertTrue(new File(root).mkdirs() || new File(root).isDirectory());
        try { assertTrue(blocker.createNewFile()); } catch (Exception e) { throw new AssertionError(e); }
        // The getter must remove the plain file and make the folder in its place.
        assertTrue(new File(dirs.getDiyH5Dir()).isDirectory());
    }

    /** With no external storage the video template cache goes to the app's own cache. */
    @Test
    public void videoZipCacheWithoutExternalStorageIsInTheAppCache() {
        Application app = RuntimeEnvironment.getApplication();
        // Overrides getExternalFilesDir to return null, the answer Android gives when shared
        // storage is not available.
        Context noExternal = new ContextWrapper(app) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        };
        assertEquals(app.getCacheDir().getAbsolutePath() + "/videozip/",
                new StorageDirs("peiyinge").getVideoZipCacheDir(noExternal));
    }

    /** A download that already lies at its save place stays there. */
    @Test
    public void fileMovedToWhereItAlreadyLiesIsKept() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File song = new File(dir, "song.mp3");
        Files.write(song.toPath(), new byte[] {1, 2, 3});

        // Source and target are the same path, so the same File comes back and its three bytes are
        // not lost.
        assertEquals(song, FileUtil.moveFile(song, dir.getPath(), "song.mp3"));
        assertEquals(3, song.length());
    }

    /** Download threads of one batch make the same new folder at once: each is told it stands. */
    @Test
    public void folderMadeByThreadsAtOnceStandsForEach() throws Exception {
        String base = RuntimeEnvironment.getApplication().getCacheDir() + "/race/";
        // Forty rounds, each with a fresh nested path, raise the chance that threads overlap
        // inside makeDirs.
        for (int round = 0; round < 40; round++) {
            String dir = base + round + "/a/b/c/d/";
            // The barrier holds all six threads until the last one arrives, so their makeDirs
            // calls start together.
            CyclicBarrier start = new CyclicBarrier(6);
            List<Future<Boolean>> made = new ArrayList<>();
            ExecutorService pool = Executors.newFixedThreadPool(6);
            for (int t = 0; t < 6; t++) {
                made.add(pool.submit(() -> {
                    start.await();
                    return StorageDirs.makeDirs(dir);
                }));
            }
            for (Future<Boolean> f : made) {
                // get rethrows any exception from the thread, and each result must be true even
                // when another thread made the folder first.
                assertTrue("round " + round, f.get());
            }
            pool.shutdown();
        }
    }

    @Test
    public void simOperatorNetworkAndDeviceInfoAreRead() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("46001");
        assertEquals(PhoneInfoMgr.SimType.China_Unicom, PhoneInfoMgr.getInstance(app).getSimType());
        // Changing the operator and asking again shows the SIM type is read anew, not kept from
        // the first call.
        shadowOf(tm).setSimOperator("4600");
        assertEquals(PhoneInfoMgr.SimType.Unknown, PhoneInfoMgr.getInstance(app).getSimType());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager scm = shadowOf(cm);
        // A connected Wi-Fi network is made the active one, so the availability and net type below
        // read it.
        scm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.isNetworkAvailable(app));
        DeviceInfo info = DeviceInfo.getInstance();
        info.init(app, true, "1.0", false, "ch");
        assertEquals(1, info.getNetType());                 // Wi-Fi
        // uniqueId is expected as 32 lowercase hex characters.
        assertTrue(info.uniqueId.matches("[0-9a-f]{32}"));
        assertFalse(info.deviceId == null || info.deviceId.isEmpty());
        // With no active network both helpers report none, and getNetType gives 0.
        scm.setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isNetworkAvailable(app));
        assertEquals(0, NetworkUtils.getNetType(app));
    }
}
