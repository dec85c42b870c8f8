/*
 * Keeps one shared, synchronized list of activities. Callers add an activity when it is created
 * and remove it when it is destroyed.
 */
package com.iflytek.commonactivity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开的 Activity 栈：AnimationActivity 创建时入栈、销毁时出栈
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    /**
     * Duplicates are kept, and remove drops only one equal entry.
     */
    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
