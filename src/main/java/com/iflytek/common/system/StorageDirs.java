/*
 * Builds the app's storage paths. A root directory under primary external storage, named
 * "peiyinge" by default, holds subfolders such as ring, works, bgmusic and log, while other paths
 * live in the app's internal or external cache. Most getters append a folder name to currentDir
 * and call makeDirs to ensure the directory exists; a few only build the string. The class also
 * measures free space, encodes cache file names, and deletes or sizes directory trees.
 */
package com.iflytek.common.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.iflytek.common.util.FileNameEncoder;

import java.io.File;

/**
 * 存储路径帮助类
 *
 */
public class StorageDirs {

    private static StorageDirs instance = null;
    private String storageRoot;

    /**
     * Static, yet assigned by the constructor, so every new StorageDirs repoints appDir and
     * currentDir for all instances and for static callers.
     */
    public static String appDir;

    /**
     * Initialized from appDir while that is still null at class load, so it stays null until the
     * first constructor runs.
     */
    private static String currentDir = appDir;

    /**
     * Lazily builds one shared instance rooted at "peiyinge", without locking. Constructing
     * another instance directly changes the static paths this one uses.
     */
    public static StorageDirs getInstance() {
        if (instance == null) {
            instance = new StorageDirs("peiyinge");
        }
        return instance;
    }



    public String getCurrentDir() {
        return currentDir;
    }

    /**
     * The ring, works and audioSample paths are only built here, not created; ensureRingDir
     * creates the ring folder.
     */
    public String getRingDir() {

        return currentDir + "ring/";
    }

    public String getWorksDir() {
        return currentDir + "works/";
    }

    public String getAudioSampleDir() {
        return currentDir + "audioSample/";
    }

    /**
     * 获取作品临时目录。
     *
     * @param context 上下文
     * @return 路径
     */
    public String getWorksCacheDir(Context context) {
        File cdir = context.getCacheDir();
        // Lives in the internal cache rather than under currentDir, and is created on each call.
        String dir = cdir.getAbsolutePath() + "/workscache/";
        makeDirs(dir);
        return dir;
    }

    //背景音乐的相对路径
    public String getBgMusicRelativePath() {
        // A fixed relative path with no trailing separator. It is independent of storageRoot and
        // currentDir and is not created on disk.
        String safeBasePath =  "/peiyinge/";
        String mOutputPath = safeBasePath+"bgmusic";
        return mOutputPath;
    }

    // 本地音乐的副本与背景音乐同放
    public String getLocalMusicDir() {
        return getBgMusicDir();
    }

    public String getBgMusicDir() {

        String dir = getCurrentDir() + "bgmusic/";
        makeDirs(dir);
        return dir;
    }

    public String getVideoTempDir(Context context){
        String dir = context.getCacheDir().getAbsolutePath() + "/videotemp/";
        makeDirs(dir);
        return dir;
    }

    /**
     * 获取视频压缩包缓存目录
     *
     * @param context 上下文
     * @return 路径
     */
    public String getVideoZipCacheDir(Context context) {
        // Uses app-specific external files storage (internal cache when unavailable), not the
        // shared currentDir.
        File extDir = context.getExternalFilesDir(null);
        String dir = (extDir != null ? extDir : context.getCacheDir()).getAbsolutePath() + "/videozip/";
        makeDirs(dir);
        return dir;
    }

    /**
     * 获取视频压缩包目录
     *
     * @return 路径
     */
    public String getVideoZipDir() {
        String dir = getCurrentDir() + "videozip/";
        makeDirs(dir);
        return dir;
    }

    public boolean ensureRingDir() {

        String dir = getRingDir();
        return makeDirs(dir);
    }

    public String getDiyH5Dir() {

        String dir = getCurrentDir() + "diyh5/";
        makeDirs(dir);
        return dir;
    }

    /**
     * 生成保存图片的路径
     *
     * @param url 图片
     * @return 图片的路径
     */
    public File getDiyImageFile(String url) {
        String saveDir =  getDiyH5Dir();
        // The url string is used as the file name as it stands, with ".jpg" appended, inside
        // diyh5/; it is not encoded.
        return new File(saveDir, (url + ".jpg"));
    }

    public String getCropImageDir() {
        // This is diyh5/cropimg, a different folder from getCropDir's cropimg directly under
        // currentDir.
        File f = new File(getDiyH5Dir(), "cropimg");
        makeDirs(f.getAbsolutePath());
        return f.getAbsolutePath();
    }

    public File newCropImageFile() {
        // Names the file by the current time in milliseconds; the file itself is not created.
        return new File(getCropImageDir(), System.currentTimeMillis() + ".jpg");
    }

    /**
     * 保证目录存在。
     *
     * @return true：目录存在， false:目录不存在,且没有创建。
     */
    public static boolean makeDirs(String dirPath) {

        // A plain file at dirPath is deleted so the directory can take its place. Returns whether
        // the directory stands afterwards (another thread may have made it in the meantime).
        File f = new File(dirPath);
        if (f.exists()) {
            if (f.isDirectory()) {
                return true;
            }
            else {
                f.delete();
            }
        }
        return f.mkdirs() || f.isDirectory();
    }

    /**
     * 判断外部存储可用。
     */
    public boolean isExternalStorageAvailable() {
        // Mounted storage counts only with more than 0 free bytes. A failed size lookup returns -1
        // and so also gives false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getAvailableSpace() > 0 ? true : false;
        }
        else {
            return false;
        }
    }

    /**
     * 取存储空间可用的大小。
     */
    @SuppressWarnings("deprecation")
    public long getAvailableSpace() {
        long availableSizeLong = -1;
        try {
            // From Jelly Bean MR2 the long-returning StatFs methods are used. Both branches
            // multiply available blocks by block size: 2,000 blocks of 4,096 bytes give 8,192,000.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                File f = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(f.getPath());
                long blockSizeLong = stat.getBlockSizeLong();
                long availableBlocksLong = stat.getAvailableBlocksLong();
                availableSizeLong = availableBlocksLong * blockSizeLong;
            }
            else {
                File f = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(f.getPath());
                long blockSize = sf.getBlockSize();
                long avaiBlocks = sf.getAvailableBlocks();
                availableSizeLong = avaiBlocks * blockSize;
            }
        }
        catch (Exception e) {
            // Any failure leaves the initial -1 as the result.
            e.printStackTrace();
        }
        return availableSizeLong;
    }

    /**
     * 生成文件名。
     */
    public String buildFileName(String name, String ext) {
        if (null == name) {
            return null;
        }
        // A null name or a null encoding gives null. A missing leading dot is added to ext, so
        // both "mp3" and ".mp3" append ".mp3" to the encoded name, and a null ext adds nothing.
        String f = FileNameEncoder.encode(name);
        if (null == f) {
            return null;
        }
        if (null != ext) {
            if (!ext.startsWith(".")) {
                ext = "." + ext;
            }
            f += ext;
        }
        return f;
    }

    public String getAudioCacheDir(Context context) {
        File cdir = context.getCacheDir();
        String dir = cdir.getAbsolutePath() + "/audio_cache/";
        makeDirs(dir);
        return dir;
    }

    public String getAudioCachePath(Context context, String filePath, String ext) {
        File cdir = context.getCacheDir();
        String dir = cdir.getAbsolutePath() + "/audio_cache/";
        makeDirs(dir);
        // filePath is treated as text to encode, not resolved as a path.
        String f = buildFileName(filePath, ext);
        return dir + f;
    }

    public String getAudioCacheFileByParams(Context context, String text, String speaker,
            String speed, int pitch, int volume, boolean emphasize) {

        // The key joins speaker, speed, pitch, volume, a 1/0 emphasize flag, "@" and the text.
        // Speaker "a", speed "50", pitch 5, volume 80, emphasize true and text "hi" give
        // "a505801@hi", which is then encoded with no extension.
        String name = speaker + speed + pitch + volume + (emphasize ? "1" : "0") + "@" + text;
        return getAudioCachePath(context, name, null);
    }

    /**
     * 得到处理后的图片目录。
     *
     * @return 路径
     */
    public String getCropDir() {

        String cropDir = currentDir + "cropimg/";
        makeDirs(cropDir);
        return cropDir;
    }

    public StorageDirs(String appDirName) {

        if (TextUtils.isEmpty(appDirName)) {
            appDirName = "peiyinge";
        }

        // storageRoot ends with a separator, so appDir and every subfolder path are built by plain
        // concatenation: root R gives R + "peiyinge/".
        this.storageRoot = android.os.Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator;
        this.appDir = storageRoot + appDirName + File.separator;
        this.currentDir = appDir;
    }

    public String getConfigDir() {

        String path = currentDir + "config" + File.separator;
        // Unlike most getters, returns null when the directory cannot be made.
        if (makeDirs(path)) {
            return path;
        }
        else {
            return null;
        }
    }

    /**
     * 获取app文件存放目录。
     *
     * @return String
     */
    public String getAppFilesDir() {

        String dir = getCurrentDir() + "app/";
        makeDirs(dir);
        return dir;
    }

    /**
     * 递归删除文件夹中的文件。
     *
     * @param fileOrDirectory
     */
    public void deleteRecursive(File fileOrDirectory) {
        // Removes only files; every directory, including fileOrDirectory itself, is left in place.
        // An empty or unlistable directory returns at once.
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        }
        else if (fileOrDirectory.isDirectory()) {
            File chidrenFile[] = fileOrDirectory.listFiles();
            if (chidrenFile == null || chidrenFile.length == 0) {
                return;
            }
            for (File child : chidrenFile) {
                deleteRecursive(child);
            }
        }
    }

    public void deleteDir(File dir) {
        // Clears the files beneath dir but keeps its directory tree, as deleteRecursive does.
        deleteRecursive(dir);
    }

    /**
     * 递归计算文件夹大小。
     */
    public long getSizeRecursive(File fileOrDirectory) {
        // Sums file lengths in bytes. A missing path, an empty directory or a directory whose
        // listing fails counts as 0.
        long size = 0;
        if (fileOrDirectory.isFile()) {
            size += fileOrDirectory.length();
        }
        else if (fileOrDirectory.isDirectory()) {
            File chidrenFile[] = fileOrDirectory.listFiles();
            if (chidrenFile == null || chidrenFile.length == 0) {
                return 0;
            }
            for (File child : chidrenFile) {
                size += getSizeRecursive(child);
            }
        }
        return size;
    }

    /*
     * 返回log日志文件路径
     */
    public String getLogDir() {

        String logDir = currentDir + "log/";
        makeDirs(logDir);
        return logDir;
    }

  /*
  * 获取相机拍摄内容存储目录
  */

    public String getCameraDir(){
        String dir ="";
        // The device checks run in this order and the first match wins. Only the first branch
        // returns a path that ends in a separator. The others return File.getPath, which drops the
        // separator, and create only the last folder with mkdir, so a missing parent leaves it
        // uncreated.
        boolean isMi8Series = com.iflytek.common.localring.internal.DeviceModelCheck.isMi8Series();
        if(isMi8Series){
            dir = storageRoot +"相机/";
        }else if(com.iflytek.common.localring.internal.DeviceModelCheck.isCameraVideoDevice()){
            File desFile = new File(storageRoot+"Camera"+ File.separator+"Video/");
            if (!desFile.exists()) {
                desFile.mkdir();
            }
            dir = desFile.getPath();
        }else if(com.iflytek.common.localring.internal.DeviceModelCheck.isDcimVideoDevice()){
            File desFile = new File(storageRoot+"DCIM"+ File.separator+"Video/");
            if (!desFile.exists()) {
                desFile.mkdir();
            }
            dir = desFile.getPath();
        } else{
            File desFile = new File(storageRoot+"DCIM"+ File.separator+"camera/");
            if (!desFile.exists()) {
                desFile.mkdir();
            }
            dir = desFile.getPath();
        }
        return dir;
    }


    /**
     * 获取缓存文件
     *
     * @param context   上下文
     * @param unique    文件名
     * @return 返回缓存文件
     */
    public static File getCacheFile(Context context, String unique) {
        String cachePath;
        // The external cache is chosen when storage is mounted or not removable, with a fallback
        // to the internal cache when getExternalCacheDir returns null. The returned File is not
        // created.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !isExternalCacheRemovable()) {
            File cacheDir = getExternalCacheDir(context);
            if (null != cacheDir) {
                cachePath = cacheDir.getPath();
            }
            else {
                cachePath = context.getCacheDir().getPath();
            }
        }
        else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + unique);
    }

    /** 判断外部存储是否可移除 */
    @SuppressLint("NewApi")
    public static boolean isExternalCacheRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    /** 获取APP缓存目录 */
    @SuppressLint("NewApi")
    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

}
