package com.iflytek.uvoice.helper;

/**
 * The red-dot state of the home tabs and the mine pages, kept while the app runs: works that
 * finished synthesis and were not looked at yet, new favourites, notices.
 */
public class FeatureHelper {
    private static FeatureHelper instance;

    /** An audio work finished synthesis in the background (set by the home tabs). */
    public boolean audioSynthSuccess;
    /** A video work finished synthesis in the background; cleared when the works page shows it. */
    public boolean videoSynthSuccess;
    /** New works the works page has not shown yet. */
    public boolean newWorksFlag;
    /** Notices: loaded, switched on, and how many are unread. */
    public boolean ready;
    public boolean enabled;
    public int count;
    /** Favourites added since the app started. */
    public int storeCount;
    public int newDraftsCount;
    public int newFavoritesCount;

    public static synchronized FeatureHelper getInstance() {
        if (instance == null) {
            instance = new FeatureHelper();
        }
        return instance;
    }

    public boolean hasUnreadWorks() {
        return videoSynthSuccess;
    }

    public boolean hasNewWorks() {
        return newWorksFlag;
    }

    /** Tells whether a video work finished, and marks it seen. */
    public boolean hasNewVideoWorks() {
        boolean result = videoSynthSuccess;
        videoSynthSuccess = false;
        return result;
    }

    public boolean hasUnreadNotice() {
        return ready && enabled && count > 0;
    }

    public boolean hasNewStore() {
        return storeCount > 0;
    }

    public void onStoreRemoved() {
        if (storeCount > 0) {
            storeCount--;
        }
    }
}
