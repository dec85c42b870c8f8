/*
 * Keeps server results and user data across app restarts as serializable values under string keys,
 * in one shared instance built from the application context. Each public static method gets that
 * instance through getInstance, so calling init early is optional, and every failure to get it
 * turns into a false or null result. Reads look in a small in-memory LRU first and then fall
 * through to the file store. Writes go only to the file store, either on the calling thread or on
 * a single writer thread. The typed helpers pair a cacheX and getX method on one key, built as a
 * fixed prefix plus an id, and on read they return null unless the stored object has the expected
 * type.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.OfflineQryParm;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.OfflineWorkParmCache;
import com.iflytek.uvoice.create.diyh5.template.H5_template_listResult;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.CategoryQryByProgResult;
import com.iflytek.uvoice.http.result.CategoryQryResult;
import com.iflytek.uvoice.http.result.LocationQryResult;
import com.iflytek.uvoice.http.result.ProgQryResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.SpeakersQryByProgResult;
import com.iflytek.uvoice.http.result.TagsRequestResult;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;
import com.iflytek.uvoice.http.result.WorksQryResult;
import com.iflytek.uvoice.http.result.WorksRequestResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;
import com.iflytek.uvoice.http.result.user.H5WorksListResult;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;
import com.iflytek.uvoice.http.result.user.User_favorites_qry_listResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 一些需要永久/长期保存的数据的缓存
public class CacheForEverHelper {
    /**
     * The one shared helper. Either init or getInstance creates it on first use, and every later
     * call reuses it.
     */
    private static CacheForEverHelper instance = null;
    private final HashSet<String> pendingKeys = new HashSet<String>();
    /**
     * Checked by get before the file store and cleared by remove, so a removed key cannot be
     * served from memory afterwards.
     */
    private final LruCache<String, Object> memoryCache;
    /**
     * File-backed store that every write reaches and that get reads whenever memory has no usable
     * entry.
     */
    private final FileCache store;
    /**
     * Only putCacheExpiring with async set to true submits work here; every typed helper in this
     * class writes synchronously instead.
     */
    private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

    /**
     * This pool runs tasks passed to execute(), and it is set once in the constructor.
     */
    public ExecutorService executor = null;  // 写回调

    /**
     * Private, so the only way to build an instance is through init, which passes an application
     * context.
     */
    private CacheForEverHelper(Context context) {
        // Three pooled threads run anything passed to execute. Queued cache writes run one at a
        // time on writeExecutor, in the order they were queued.
        this.executor = Executors.newScheduledThreadPool(3);
        // The store name is the package name plus ".forever", so it differs from one installed
        // package to another.
        store = FileCache.open(context,
                context.getPackageName() + ".forever");
        // The default LruCache sizeOf counts each entry as 1, so this holds at most 10 entries and
        // evicts the least recently used one beyond that.
        memoryCache = new LruCache<String, Object>(10);
    }

    /**
     * Lazily creates the instance from the application object's context when init was never
     * called. If that context is null it throws NullPointerException, which every static wrapper
     * below catches before returning false or null.
     */
    public static CacheForEverHelper getInstance() {
        if (instance == null) {
            Context context = UVoiceApplication.getInstance().getApplicationContext();
            if (context == null) {
                throw new NullPointerException("还没有调用初始化函数,并且无法通过Application初始化");
            }
            init(context);
        }
        return instance;
    }

    /**
     * Stores the application context rather than the one passed in, so an Activity given here is
     * not kept for the life of the process. Calls after the first one do nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new CacheForEverHelper(context.getApplicationContext());
        }
    }

    /**
     * Uses -1 as the expiry, unlike putCacheForDays, which passes a positive count. Returns true
     * once the write has run or been queued, and false only when no instance or store exists.
     */
    public static boolean putCache(String key, Serializable value, boolean async) {
        return putCacheExpiring(key, value, -1, async);
    }

    /**
     * Resolves the instance and store, wraps the write in a CacheWriteTask and then runs it or
     * queues it. The return value tells only whether the write was started or queued, not whether
     * the file write succeeded.
     */
    public static boolean putCacheExpiring(String key, Serializable value, int expires, boolean async) {
        CacheForEverHelper instance = null;
        try {
            instance = getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (instance == null) {
            return false;
        }

        FileCache fc = instance.store;
        if (fc == null) {
            return false;
        }
        // The task carries the key, value, expiry and store, so it does not depend on the caller's
        // state when it runs later on the writer thread.
        CacheWriteTask cacheWriteTask = new CacheWriteTask(key, value, expires, fc);
        // With async false the value is written before returning. With async true the write is
        // queued, and a get right after may still read the previous value from the file.
        // Values are not put into memoryCache on this path.
        if (async) {
            instance.writeExecutor.execute(cacheWriteTask);
        } else {
            cacheWriteTask.run();
        }
        return true;
    }

    /**
     * Turns days into seconds with 60*60*24 = 86400. For example, 7 days becomes 604800. The write
     * is always synchronous.
     */
    public static boolean putCacheForDays(String key, Serializable value, int days) {
        return putCacheExpiring(key, value, days * 60 * 60 * 24, false);
    }

    /**
     * Without a class filter, any object found in memory is returned as it is.
     */
    public static Object get(String key) {
        return get(key, null);
    }

    /**
     * Returns the memory entry when it matches cls, and otherwise reads the file store. It returns
     * null when there is no instance, no store, or no stored value.
     */
    public static Object get(String key, Class<?> cls) {
        CacheForEverHelper instance = null;
        try {
            instance = getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (instance == null) {
            return null;
        }

        Object obj = instance.memoryCache.get(key);
        if (obj != null) {
            if (cls == null) {
                return obj;
            } else if (obj.getClass() == cls) {
                return obj;
            } else {
                // Evicting the mismatched entry means the next call with the same key does not hit
                // it again. The file value is then read and returned as it is, with no type check
                // on that path.
                instance.memoryCache.remove(key);
            }
        }

        FileCache fc = instance.store;
        if (fc == null) {
            return null;
        }
        long time = System.currentTimeMillis();
        // The object read from file is not put into memoryCache, so repeated gets keep reading the
        // file.
        obj = fc.readObject(key);
        if (instance.pendingKeys.contains(key)) {
            if (obj != null && cls != null) {
            }
        }
        // Logs the elapsed milliseconds of each file read at verbose level, whether or not a value
        // was found.
        android.util.Log.v("yychai","加载数据耗时："+ (System.currentTimeMillis() - time)+", key = " + key);
        return obj;
    }

    /**
     * Clears the key from memory and from the file store. It returns silently when no instance can
     * be obtained.
     */
    public static void remove(String key) {
        CacheForEverHelper instance = null;
        try {
            instance = getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (instance == null) {
            return;
        }

        instance.memoryCache.remove(key);

        FileCache fc = instance.store;
        if (fc == null) {
            return;
        }
        fc.remove(key);
    }

    /**
     * Serializable holder for the local music list. Wrapping the list lets getLocalBgMusics
     * recognise its entry by type before unwrapping it.
     */
    public static class BgMuiscCache implements Serializable {
        public ArrayList<BgMusic> bgMusics;
    }

    /**
     * Runs the task on the executor pool. It returns false only when no instance could be
     * obtained.
     */
    public static boolean execute(Runnable runnable) {
        CacheForEverHelper instance = null;
        try {
            instance = getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (instance == null) {
            return false;
        }

        // The pool is the three-thread one made in the constructor, so tasks given here may run at
        // the same time as each other, unlike queued cache writes.
        instance.executor.execute(runnable);
        return true;
    }

    /**
     * A null result is ignored, so a failed request leaves the previously cached entry in place.
     * The same guard appears in the cache methods below.
     */
    public static void cacheRecommendProg(ProgQryResult result) {
        if (null == result) {
            return;
        }
        putCache("recommend_prog", result, false);
    }

    public static void cacheAudioTabs(TagsRequestResult result) {
        if (null == result) {
            return;
        }
        putCache("audio_tabs", result, false);
    }

    /**
     * String.format with %s prints a null argument as "null", so ctgid "12" gives "anchor_tabs_12"
     * and a null ctgid gives "anchor_tabs_null".
     */
    public static void cacheAnchorTabs(String ctgid, TagsRequestResult result) {
        if (null == result) {
            return;
        }
        putCache(String.format("anchor_tabs_%s", ctgid), result, false);
    }

    /**
     * Stored under the single key "video_prog". Each call replaces the previous result.
     */
    public static void cacheVideoProg(ProgQryResult result) {
        if (null == result) {
            return;
        }
        putCache("video_prog", result, false);
    }

    public static void cacheTextSampleProg(ProgQryResult result) {
        if (null == result) {
            return;
        }
        putCache("textsample_prog", result, false);
    }

    public static void cacheTextSampleTags(TagsRequestResult result) {
        if (null == result) {
            return;
        }
        putCache("textsample_prog", result, false);
    }

    /**
     * String.format with no arguments returns the pattern unchanged. When the entry is missing or
     * has another type, it logs an error and returns null.
     */
    public static AppBaseConfigResult getAppBaseConfig() {
        String key = String.format("app_base_config");
        Object config = CacheForEverHelper.get(key);
        if (config != null && config instanceof AppBaseConfigResult) {
            return (AppBaseConfigResult) config;
        }else {
            Log.e("AppBaseConfigResult", "AppBaseConfigResult is null");
        }

        return null;
    }

    /**
     * Stores the config synchronously, then records its version number in AppConfig and starts
     * prefetching the splash images.
     */
    public static void cacheAppBaseConfig(AppBaseConfigResult result) {
        if (null == result) {
            return;
        }

        String key = "app_base_config";
        // The write finishes before AppConfig.versionCode below is set.
        CacheForEverHelper.putCache(key, result, false);

        // 当前的服务器版本
        AppConfig.versionCode = result.version_num;

        // A null splash list is skipped. Otherwise each URL is handed to the image prefetcher with
        // no callback, and nothing waits for the downloads.
        if (result.splash_pics != null) {
            for (String picUrl : result.splash_pics) {
                FrescoCacheUtil.prefetch(picUrl, null);
            }
        }
    }

    /**
     * Returns null both when nothing is stored under "virtualanchorlist" and when the stored
     * object is not a SpeakersQryByCategResult.
     */
    public static SpeakersQryByCategResult getVirtualAnchorList() {
        String key = "virtualanchorlist";

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache != null && cache instanceof SpeakersQryByCategResult) {
            return (SpeakersQryByCategResult) cache;
        }
        return null;
    }

    /**
     * Writes synchronously, so a getVirtualAnchorList right after this returns sees the new list.
     */
    public static void cacheVirtualAnchorList(SpeakersQryByCategResult result) {
        if (null == result) {
            return;
        }

        String key = "virtualanchorlist";
        CacheForEverHelper.putCache(key, result, false);
    }

    /**
     * For example, id "5" reads "sample_result_5". The instanceof check turns any other stored
     * type into null.
     */
    public static WorksQryByProgResult getSampleResult(String id) {
        String key = String.format("sample_result_%s", id);

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof WorksQryByProgResult) {
            return (WorksQryByProgResult) cache;
        }
        return null;
    }

    public static void cacheSampleResult(WorksQryByProgResult result, String id) {
        if (null == result) {
            return;
        }

        String key = String.format("sample_result_%s", id);
        CacheForEverHelper.putCache(key, result, false);
    }

    /**
     * Builds keys with the same "sample_result_" prefix as getSampleResult, so for equal ids both
     * read one entry. Each getter returns null unless that entry has its own type.
     */
    public static WorksRequestResult getSampleWorksResult(String userid) {
        String key = String.format("sample_result_%s", userid);

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof WorksRequestResult) {
            return (WorksRequestResult) cache;
        }
        return null;
    }

    public static void cacheSampleWorksResult(WorksRequestResult result, String userid) {
        if (null == result) {
            return;
        }

        String key = String.format("sample_result_%s", userid);
        CacheForEverHelper.putCache(key, result, false);
    }

    //视频频道的样例缓存
    public static VideoTemplateListResult getVideoSampleResult(String id) {
        // Key "video_sample_result_<id>". It is read only as a VideoTemplateListResult here.
        String key = String.format("video_sample_result_%s", id);

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof VideoTemplateListResult) {
            return (VideoTemplateListResult) cache;
        }
        return null;
    }

    //视频频道的样例缓存
    public static VideoTemplatesRequestResult getVideoSampleTemplates(String id) {
        // Shares its key with getVideoSampleResult, so the type check decides which of the two
        // getters sees the stored entry.
        String key = String.format("video_sample_result_%s", id);
        Object cache = CacheForEverHelper.get(key);
        if (null == cache) return null;
        if (cache instanceof VideoTemplatesRequestResult) {
            return (VideoTemplatesRequestResult) cache;
        }
        return null;
    }

    public static void cacheVideoSampleResult(VideoTemplateListResult result, String id) {
        if (null == result) {
            return;
        }
        String key = String.format("video_sample_result_%s", id);
        CacheForEverHelper.putCache(key, result, false);
    }

    /**
     * Writes to the same key as cacheVideoSampleResult, so the later of the two writes is the one
     * that stays stored for that id.
     */
    public static void cacheVideoSampleTemplates(VideoTemplatesRequestResult result, String id) {
        if (null == result) return;
        String key = String.format("video_sample_result_%s", id);
        CacheForEverHelper.putCache(key, result, false);
    }

    /**
     * For example, tag "hot" reads "works_result_hot".
     */
    public static WorksQryResult getWorksResult(String tag) {
        String key = String.format("works_result_%s", tag);

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof WorksQryResult) {
            return (WorksQryResult) cache;
        }
        return null;
    }

    public static void cacheWorksResult(WorksQryResult result, String tag) {
        if (null == result) {
            return;
        }

        String key = String.format("works_result_%s", tag);
        CacheForEverHelper.putCache(key, result, false);
    }

    /**
     * Key "userworks_result_<userid>", which is kept apart from the "sample_result_" entries keyed
     * by user id.
     */
    public static User_works_qry_singleResult getUserWorksResult(String userid) {
        String key = String.format("userworks_result_%s", userid);

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof User_works_qry_singleResult) {
            return (User_works_qry_singleResult) cache;
        }
        return null;
    }

    public static void cacheUserWorksResult(User_works_qry_singleResult result, String userid) {
        if (null == result) {
            return;
        }

        String key = String.format("userworks_result_%s", userid);
        CacheForEverHelper.putCache(key, result, false);
    }

    /**
     * Returns null when the category list is missing or has another type.
     */
    public static CategoryQryResult getBgMusicCategory() {
        String key = "bgmusic_category";

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof CategoryQryResult) {
            return (CategoryQryResult) cache;
        }
        return null;
    }

    /**
     * Tags are stored separately from categories, under the key "bgmusic_tags".
     */
    public static TagsRequestResult getBgMusicTags() {
        String key = "bgmusic_tags";

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof TagsRequestResult) {
            return (TagsRequestResult) cache;
        }
        return null;
    }

    public static void cacheBgMusicCategory(CategoryQryResult result) {
        if (null == result) {
            return;
        }

        String key = "bgmusic_category";
        CacheForEverHelper.putCache(key, result, false);
    }

    public static void cacheBgMusicTags(TagsRequestResult result) {
        if (null == result) {
            return;
        }

        String key = "bgmusic_tags";
        CacheForEverHelper.putCache(key, result, false);
    }

    /**
     * Removes the category list from memory and from the file store. The tags and the per-category
     * music lists stay.
     */
    public static void clearBgMusicCategory() {
        String key = "bgmusic_category";
        CacheForEverHelper.remove(key);
    }

    // 缓存当前的音乐列表;
    public static Bgmusics_qry_by_categResult getBgMusicResult(String categid) {
        // Reads the list for one category and drops local entries that fail the size and duration
        // limits. When anything was dropped, the filtered list is written back.
        String key = String.format("bgmusic_result_%s", categid);

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof Bgmusics_qry_by_categResult) {
            Bgmusics_qry_by_categResult result = (Bgmusics_qry_by_categResult) cache;

            // An empty list skips validation and is returned as it is.
            if (result.size() > 0) {
                // Fallback limits used when no base config is cached. Duration must be at least
                // 20. The size minimum is later multiplied by 1024 and the maximum by 1024*1024.
                int _locmusic_duration_min = 20;
                int _locmusic_size_min = 100;
                int _locmusic_size_max = 20;
                // When a base config is cached, all three limits come from it in place of the
                // defaults.
                AppBaseConfigResult appBaseConfigResult = CacheForEverHelper.getAppBaseConfig();
                if (appBaseConfigResult != null) {
                    _locmusic_duration_min = appBaseConfigResult.getLocmusic_duration_min();
                    _locmusic_size_min = appBaseConfigResult.getLocmusic_size_min();
                    _locmusic_size_max = appBaseConfigResult.getLocmusic_size_max();
                }

                //检查是否有非法本地音乐文件
                BgMusic bgMusic;
                int nsize = result.size();
                boolean hasRemovedInvalidLocalFile = false;
                // The bound reads result.size() on each pass, so it shrinks as entries are removed
                // inside the loop.
                for (int i = 0; i < result.size(); i++) {
                    bgMusic = result.bgmusics.get(i);

                    // 本地音乐
                    if (bgMusic.mType == 1) {
                        //删除不合法音乐
                        boolean toDelete = false;
                        // Only entries with mType 1 are checked, and the first failing test marks
                        // the entry. A missing file is tested first, so the duration and size
                        // tests apply only to files that exist.
                        if (!FileUtil.exists(bgMusic.mLocalSrcPath)) {
                            toDelete = true;
                        } else if (bgMusic.audio_duration < _locmusic_duration_min) {
                            toDelete = true;
                        } else if (bgMusic.mSize < _locmusic_size_min * 1024) {
                            // With the default minimum of 100, the threshold is 100*1024 = 102400,
                            // so an entry with mSize 90000 is removed.
                            toDelete = true;
                        } else if (bgMusic.mSize > _locmusic_size_max * 1024 * 1024) {
                            // With the default maximum of 20, the threshold is 20*1024*1024 =
                            // 20971520, so an entry with mSize 25000000 is removed.
                            toDelete = true;
                        }

                        if (toDelete) {
                            // After removing index i, the next element shifts into i. The
                            // decrement makes the loop check it. For example, when index 2 of 5 is
                            // removed, the old index 3 is checked next instead of being skipped.
                            result.bgmusics.remove(i);
                            i--;
                            hasRemovedInvalidLocalFile = true;
                            continue;
                        }

                    }
                }
                // Any change in list size also sets the flag. The write-back then replaces the
                // stored list synchronously, so the next read skips entries that were already
                // dropped.
                if (nsize != result.size()) {
                    hasRemovedInvalidLocalFile = true;
                }
                //如果有删除缓冲则更新缓存
                if (hasRemovedInvalidLocalFile) {
                    //删除不合法音乐后更新缓存
                    CacheForEverHelper.cacheBgMusicResult(result, categid);
                }

            }
            // The filtered list can be empty even though an entry was stored.
            return result;
        }
        return null;
    }

    public static void cacheBgMusicResult(Bgmusics_qry_by_categResult result, String categid) {
        if (null == result) {
            return;
        }

        String key = String.format("bgmusic_result_%s", categid);
        CacheForEverHelper.putCache(key, result, false);
    }

    // 作品订单列表
    public static void cacheConsumptionOrders(Pay_order_listResult result, String draftid) {
        //保存消费订单
        if (null == result) {
            return;
        }

        // Keyed by draft, for example "consumption_orders_d1". Pending orders use a separate
        // "unfinished_orders_" prefix, so the two lists never replace each other.
        String key = String.format("consumption_orders_%s", draftid);
        CacheForEverHelper.putCache(key, result, false);
    }

    public static void cacheUnfinishedOrders(Pay_order_listResult result, String draftid) {
        //保存待支付订单
        if (null == result) {
            return;
        }

        String key = String.format("unfinished_orders_%s", draftid);
        CacheForEverHelper.putCache(key, result, false);
    }


    public static Pay_order_listResult getConsumptionOrders(String draftid) {
        String key = String.format("consumption_orders_%s", draftid);

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache != null && cache instanceof Pay_order_listResult) {
            return (Pay_order_listResult) cache;
        }
        return null;
    }

    /**
     * Reads only the pending-order entry for the draft. It returns null when that entry is absent
     * or has another type.
     */
    public static Pay_order_listResult getUnfinishedOrders(String draftid) {
        String key = String.format("unfinished_orders_%s", draftid);

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof Pay_order_listResult) {
            return (Pay_order_listResult) cache;
        }
        return null;
    }

    // 我的作品
    public static void cacheMyWorks(Qry_user_works_listResult result, String tag, int offset) {
        if (null == result) {
            return;
        }

        // The int offset is formatted with %s. Tag "all" and offset 20 give
        // "myworks_result_all_20", so each page is its own entry.
        String key = String.format("myworks_result_%s_%s", tag, offset);
        CacheForEverHelper.putCache(key, result, false);
    }

    /**
     * Must be called with the same tag and offset used when caching, or it looks up a different
     * key.
     */
    public static Qry_user_works_listResult getMyWorks(String tag, int offset) {
        String key = String.format("myworks_result_%s_%s", tag, offset);

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof Qry_user_works_listResult) {
            return (Qry_user_works_listResult) cache;
        }
        return null;
    }

    // 我的收藏
    public static void cacheMyStore(User_favorites_qry_listResult result, String tag) {
        if (null == result) {
            return;
        }

        // One favourites list per tag. A later call with the same tag replaces it.
        String key = String.format("mystore_result_%s", tag);
        CacheForEverHelper.putCache(key, result, false);
    }

    public static User_favorites_qry_listResult getMyStore(String tag) {
        String key = String.format("mystore_result_%s", tag);

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof User_favorites_qry_listResult) {
            return (User_favorites_qry_listResult) cache;
        }
        return null;
    }

    // 我的草稿
    public static void cacheMyDrafts(User_drafts_list_qryResult result, String userid) {
        if (null == result) {
            return;
        }

        // One draft list per user id, stored synchronously.
        String key = String.format("mydraft_result_%s", userid);
        CacheForEverHelper.putCache(key, result, false);
    }

    public static User_drafts_list_qryResult getMyDrafts(String userid) {
        String key = String.format("mydraft_result_%s", userid);

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof User_drafts_list_qryResult) {
            return (User_drafts_list_qryResult) cache;
        }
        return null;
    }

    public static void cacheVideoWorks(VideoWorksListResult result, String uid) {
        if (null == result) {
            return;
        }

        // Video works are keyed per user as "video_works_result_<uid>", separate from the H5 works
        // below.
        String key = String.format("video_works_result_%s", uid);
        CacheForEverHelper.putCache(key, result, false);
    }

    public static VideoWorksListResult getVideoWorks(String uid) {
        String key = String.format("video_works_result_%s", uid);

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof VideoWorksListResult) {
            return (VideoWorksListResult) cache;
        }
        return null;
    }

    // h5作品存储
    public static void cacheH5Works(H5WorksListResult result, String uid) {
        if (null == result) {
            return;
        }
        // Key "h5_works_result_<uid>". It is read back by getH5Works with the same uid.
        String key = String.format("h5_works_result_%s", uid);
        CacheForEverHelper.putCache(key, result, false);
    }

    public static H5WorksListResult getH5Works(String uid) {
        String key = String.format("h5_works_result_%s", uid);
        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }
        if (cache instanceof H5WorksListResult) {
            return (H5WorksListResult)cache;
        }
        return null;
    }

    public static void cacheRealAnchorList(SpeakersQryByCategResult result) {
        if (null == result) {
            return;
        }

        // "realanchorlist" is a different key from "virtualanchorlist", so the two lists are
        // stored side by side.
        String key = "realanchorlist";
        CacheForEverHelper.putCache(key, result, false);
    }

    public static SpeakersQryByCategResult getRealAnchorList() {
        String key = "realanchorlist";

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof SpeakersQryByCategResult) {
            return (SpeakersQryByCategResult) cache;
        }

        return null;
    }

    /**
     * Single slot for the draft being created. A new call replaces the previous draft, and only
     * clearCreateDraft removes it. DraftCache must be Serializable for this call to compile.
     */
    public static void cacheCreateDraft(DraftCache draft) {
        if (null == draft) {
            return;
        }

        String key = "create_draft";
        CacheForEverHelper.putCache(key, draft, false);
    }

    public static void clearCreateDraft() {
        String key = "create_draft";
        CacheForEverHelper.remove(key);
    }

    public static void cacheRechargeRecords(Recharge_order_listResult result, String userid) {
        if (null == result) {
            return;
        }

        // One recharge record list per user id, for example "recharge_record_list_u1".
        String key = String.format("recharge_record_list_%s", userid);
        CacheForEverHelper.putCache(key, result, false);
    }

    public static Recharge_order_listResult getRechargeRecords(String userid) {
        String key = String.format("recharge_record_list_%s", userid);

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof Recharge_order_listResult) {
            return (Recharge_order_listResult) cache;
        }
        return null;
    }

    public static void cacheSharingConfig(App_cfg_sharingResult result, int channel) {
        if (null == result) {
            return;
        }

        // The int channel is formatted with %s, so channel 3 gives "sharingconfig_3".
        String key = String.format("sharingconfig_%s", channel);
        CacheForEverHelper.putCache(key, result, false);
    }

    // 獲取分享配置
    public static App_cfg_sharingResult getSharingConfig(int channel) {
        String key = String.format("sharingconfig_%s", channel);

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof App_cfg_sharingResult) {
            return (App_cfg_sharingResult) cache;
        }
        return null;
    }

    public static App_cfg_synth_serverResult getAppSynthServer() {
        // String.format with no arguments yields "appsynthserver" unchanged.
        String key = String.format("appsynthserver");
        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }
        if (cache instanceof App_cfg_synth_serverResult) {
            return (App_cfg_synth_serverResult) cache;
        }
        return null;
    }

    public static void cacheAppSynthServer(App_cfg_synth_serverResult result) {
        if (null == result) {
            return;
        }
        String key = String.format("appsynthserver");
        CacheForEverHelper.putCache(key, result, false);
    }

    public static void cacheBanners(Banners_qryResult result, int type) {
        if (null == result) {
            return;
        }
        // Type 2 gives "banners_2".
        String key = String.format("banners_%s", type);
        CacheForEverHelper.putCache(key, result, false);
    }

    public static void cacheBannersByKey(Banners_qryResult result, String key) {
        if (null == result) {
            return;
        }
        // Uses the same "banners_" prefix as cacheBanners, so the string key "2" and the int type
        // 2 address the same entry.
        String key_ = String.format("banners_%s", key);
        CacheForEverHelper.putCache(key_, result, false);
    }

    public static Banners_qryResult getBanners(int type) {
        String key = String.format("banners_%s", type);
        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }
        if (cache instanceof Banners_qryResult) {
            return (Banners_qryResult) cache;
        }
        return null;
    }

    public static Banners_qryResult getBannersByKey(String key) {
        String key_ = String.format("banners_%s", key);
        Object cache = CacheForEverHelper.get(key_);
        if (null == cache) {
            return null;
        }
        if (cache instanceof Banners_qryResult) {
            return (Banners_qryResult) cache;
        }
        return null;
    }

    public static void cacheBannersByIndexAndKey(Banners_qryResult result, int type, String key) {
        if (null == result) {
            return;
        }
        // Both parts go into the key: type 1 and key "home" give "banners_1_home", which does not
        // clash with the single-part keys.
        String key_ = String.format("banners_%s_%s", type, key);
        CacheForEverHelper.putCache(key_, result, false);
    }

    public static Banners_qryResult getBannersByIndexAndKey(int type, String key) {
        String key_ = String.format("banners_%s_%s", type, key);
        Object cache = CacheForEverHelper.get(key_);
        if (null == cache) {
            return null;
        }
        if (cache instanceof Banners_qryResult) {
            return (Banners_qryResult) cache;
        }
        return null;
    }

    public static Recharge_recommend_listResult getRechargeRecommendList(String accountType) {
        // One recommend list per account type, for example "recharge_recommendlist_vip".
        String key = String.format("recharge_recommendlist_%s", accountType);
        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }
        if (cache instanceof Recharge_recommend_listResult) {
            return (Recharge_recommend_listResult) cache;
        }
        return null;
    }

    public static void cacheRechargeRecommendList(Recharge_recommend_listResult result, String accountType) {
        if (null == result) {
            return;
        }
        String key = String.format("recharge_recommendlist_%s", accountType);
        CacheForEverHelper.putCache(key, result, false);
    }

    public static Video_template_detailResult getVideoDetail(String template_id) {
        String key = String.format("videodetail_result_%s", template_id);
        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }
        if (cache instanceof Video_template_detailResult) {
            return (Video_template_detailResult) cache;
        }
        return null;
    }

    public static void cacheVideoDetail(Video_template_detailResult result, String template_id) {
        if (null == result) {
            return;
        }
        // Template details are keyed as "videodetail_result_<template_id>". The works detail below
        // uses a different prefix with the same argument.
        String key = String.format("videodetail_result_%s", template_id);
        CacheForEverHelper.putCache(key, result, false);
    }

    public static VideoWorksDetailResult getVideoWorksDetail(String template_id) {
        String key = String.format("videoworksdetail_result_%s", template_id);
        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }
        if (cache instanceof VideoWorksDetailResult) {
            return (VideoWorksDetailResult) cache;
        }
        return null;
    }

    public static void cacheVideoWorksDetail(VideoWorksDetailResult result, String template_id) {
        if (null == result) {
            return;
        }
        // Stored under "videoworksdetail_result_", so it never replaces a template detail that has
        // the same id.
        String key = String.format("videoworksdetail_result_%s", template_id);
        CacheForEverHelper.putCache(key, result, false);
    }

    public static SpeakersQryByCategResult getVirtualAnchorListByCategory(String categ_id) {
        String key = String.format("virtualanchorlist_byctg_%s", categ_id);
        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }
        if (cache instanceof SpeakersQryByCategResult) {
            return (SpeakersQryByCategResult) cache;
        }
        return null;
    }

    /**
     * Reads the same key with the same type check as getVirtualAnchorListByCategory, so both
     * return the same object for a given categ_id.
     */
    public static SpeakersQryByCategResult getVirtualAnchorListByCategoryAgain(String categ_id) {
        String key = String.format("virtualanchorlist_byctg_%s", categ_id);
        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }
        if (cache instanceof SpeakersQryByCategResult) {
            return (SpeakersQryByCategResult) cache;
        }
        return null;
    }

    public static void cacheVirtualAnchorListByCategory(SpeakersQryByCategResult result, String categ_id) {
        if (null == result) {
            return;
        }
        String key = String.format("virtualanchorlist_byctg_%s", categ_id);
        CacheForEverHelper.putCache(key, result, false);
    }

    public static SpeakersQryByCategResult getAnchorList(int type,String kind) {
        // Both parts go into the key: type 1 and kind "hot" give "anchor_list_1_hot".
        String key = String.format("anchor_list_%s_%s", type,kind);
        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }
        if (cache instanceof SpeakersQryByCategResult) {
            return (SpeakersQryByCategResult) cache;
        }
        return null;
    }
    public static void cacheAnchorList(SpeakersQryByCategResult result, int type,String kind) {
        if (null == result) {
            return;
        }
        String key = String.format("anchor_list_%s_%s", type,kind);
        CacheForEverHelper.putCache(key, result, false);
    }
    public static void cacheLocation(LocationQryResult location){
    	if (null == location) {
            return;
        }
        // One location result is kept under a fixed key, and each call replaces it.
        String key = "location_qry";
        CacheForEverHelper.putCache(key, location, false);
    }
    public static LocationQryResult getLocation(){
    	Object cache = CacheForEverHelper.get("location_qry");
        if (null == cache) {
            return null;
        }
        if (cache instanceof LocationQryResult) {
            return (LocationQryResult) cache;
        }
        return null;
    }

    public static SpeakersQryByProgResult getVirtualAnchorListByProg(String categ_id) {
        // The "_byprog_" prefix keeps these lists apart from the "_byctg_" lists even when the ids
        // are equal.
        String key = String.format("virtualanchorlist_byprog_%s", categ_id);
        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }
        if (cache instanceof SpeakersQryByProgResult) {
            return (SpeakersQryByProgResult) cache;
        }
        return null;
    }

    public static void cacheVirtualAnchorListByProg(SpeakersQryByProgResult result, String categ_id) {
        if (null == result) {
            return;
        }
        String key = String.format("virtualanchorlist_byprog_%s", categ_id);
        CacheForEverHelper.putCache(key, result, false);
    }

    public static CategoryQryByProgResult getCategoryByProg(String progid) {
        // One category list per prog id, for example "categoryqry_byprog_7".
        String key = String.format("categoryqry_byprog_%s", progid);
        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }
        if (cache instanceof CategoryQryByProgResult) {
            return (CategoryQryByProgResult) cache;
        }
        return null;
    }

    public static void cacheCategoryByProg(CategoryQryByProgResult result, String progid) {
        if (null == result) {
            return;
        }
        String key = String.format("categoryqry_byprog_%s", progid);
        CacheForEverHelper.putCache(key, result, false);
    }

    // 缓存离线合成请求
    public static void cacheOfflineWork(OfflineWorkParmCache cache) {
        // A null or empty list is not written, so calling this cannot by itself remove an existing
        // stored list.
        if (cache == null || cache.list == null || cache.list.isEmpty()) {
            return;
        }
        String key = "offline_work_request_virtual";
        CacheForEverHelper.putCache(key, cache, false);
    }

    public static OfflineWorkParmCache getOfflineWork() {
        // String.format with no arguments returns the same key used by cacheOfflineWork and
        // clearOfflineWork.
        String key = String.format("offline_work_request_virtual");
        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof OfflineWorkParmCache) {
            return (OfflineWorkParmCache) cache;
        }
        return null;
    }

    // 添加离线合成配置
    public static void addOfflineWork(OfflineQryParm offlineQryParm) {
        // A null parameter leaves the stored list unchanged.
        if (offlineQryParm == null) {
            return;
        }

        // The whole list is read, extended and written back as one object. The write finishes
        // before this returns, so a second call reads the extended list.
        OfflineWorkParmCache cache = CacheForEverHelper.getOfflineWork();
        if (cache == null) {
            cache = new OfflineWorkParmCache();
        }

        // The new entry is appended at the end. Because the list is never empty at this point, the
        // write that follows always reaches the store.
        cache.list.add(offlineQryParm);
        CacheForEverHelper.cacheOfflineWork(cache);
    }

    // 删除离线合成配置
    public static void removeOfflineWork(OfflineQryParm offlineQryParm) {
        if (offlineQryParm == null) {
            return;
        }

        // Nothing stored, or an empty list, means there is nothing to remove.
        OfflineWorkParmCache cache = CacheForEverHelper.getOfflineWork();
        if (cache == null || cache.list.isEmpty()) {
            return;
        }

        int listSize = cache.list.size();
        for (int i = 0; i < listSize; i++) {
            OfflineQryParm tmep = cache.list.get(i);
            // Only entries with a non-empty works_id can match, and only the first match is
            // removed before the method returns. A parameter whose works_id is null or empty never
            // matches anything.
            if (StringUtils.isNotEmpty(tmep.works_id) && tmep.works_id.equals(offlineQryParm.works_id)) {
                cache.list.remove(tmep);
                // Clearing first matters when the removed entry was the last one. cacheOfflineWork
                // ignores an empty list, so without this call the old list would stay on disk.
                // When entries remain, the write replaces the key anyway.
                CacheForEverHelper.clearOfflineWork();
                CacheForEverHelper.cacheOfflineWork(cache);
                return;
            }
        }
    }

    // 清空离线合成请求
    public static void clearOfflineWork() {
        // Removes the offline list from memory and from the file store.
        String key = "offline_work_request_virtual";
        CacheForEverHelper.remove(key);
    }

    public static ArrayList<BgMusic> getLocalBgMusics() {
        String key = "localbgmusic";

        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        // Only the wrapper type is accepted, and the list inside it is returned. That list can
        // itself be null if the wrapper was stored without one.
        if (cache instanceof BgMuiscCache) {
            return ((BgMuiscCache) cache).bgMusics;
        }
        return null;
    }

    public static void cacheLocalBgMusics(ArrayList<BgMusic> bgMusics) {
        if (null == bgMusics) {
            return;
        }

        // Wraps the list so that its stored entry can be told apart by type when read.
        BgMuiscCache cache = new BgMuiscCache();
        cache.bgMusics = bgMusics;

        String key = "localbgmusic";
        CacheForEverHelper.putCache(key, cache, false);
    }


    /**
     * One URL per audio id, for example "localbgmusic_uploadurl_a9". Returns null when the entry
     * is absent or not a String.
     */
    public static String getBgMusicUploadUrl(String audioid) {
        String key = String.format("localbgmusic_uploadurl_%s", audioid);
        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return null;
        }

        if (cache instanceof String) {
            return (String) cache;
        }
        return null;
    }

    public static void cacheBgMusicUploadUrl(String url, String audioid) {
        // An empty or null URL is skipped. Anything else is kept for 7 days through
        // putCacheForDays.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        String key = String.format("localbgmusic_uploadurl_%s", audioid);
        CacheForEverHelper.putCacheForDays(key, url, 7);
    }

    /**
     * Returns 50 when nothing is stored. Otherwise it unboxes the stored Float written by
     * cacheLastSpeed.
     */
    public static float getLastSpeed() {
        String key = "last_speed";
        Object cache = CacheForEverHelper.get(key);
        if (null == cache) {
            return 50;
        }
        return (Float) cache;
    }

    /**
     * The float is autoboxed to Float, which is Serializable, so it can pass through putCache.
     */
    public static void cacheLastSpeed(float speed) {
        String key = "last_speed";
        CacheForEverHelper.putCache(key, speed, false);
    }

    public static List<Scene> getSceneList() {
        String key = "scene_list";
        // Returns whatever is stored under "scene_list", cast without a type check, and returns
        // null when nothing is stored.
        return (List<Scene>) CacheForEverHelper.get(key);
    }

    public static void cacheLatestAnchor(Speaker speaker) {
        // Keeps only the latest speaker. Each call replaces the previous one.
        String key = "latest_anchor";
        CacheForEverHelper.putCache(key, speaker, false);
    }

    public static Speaker getLatestAnchor() {
        String key = "latest_anchor";
        // Casts the stored object directly to Speaker and returns null when nothing is stored.
        return (Speaker) CacheForEverHelper.get(key);
    }

    public static void cacheH5TemplateList(H5_template_listResult result) {
        if (null == result) {
            return;
        }
        String key = "h5_template_list";
        CacheForEverHelper.putCache(key, result, false);
    }

    public static H5_template_listResult getH5TemplateList() {
        String key = "h5_template_list";
        Object cache = CacheForEverHelper.get(key);
        // instanceof is false for null, so a missing entry also returns null without a separate
        // check.
        if (cache instanceof H5_template_listResult) {
            return (H5_template_listResult)cache;
        } else {
            return null;
        }
    }
}
