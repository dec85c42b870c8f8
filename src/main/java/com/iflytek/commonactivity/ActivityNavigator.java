/*
 * Starts activities, optionally for a result: it stores the finish animation id in the intent
 * extra r_finish_anim_id, then applies the enter animation. Each plain method forwards to its
 * WithAnim form with a null anim string.
 */
package com.iflytek.commonactivity;

import com.uvoice.peiyinsoftware.R;
import android.app.Activity;
import android.content.Intent;

/**
 * 导航器类
 */
public abstract class ActivityNavigator {
    public static void startActivity(Activity activity, Intent intent, int enterAnimId, int finishAnimId) {
        startActivityWithAnim(activity, intent, enterAnimId, finishAnimId, null);
    }

    public static void startActivityWithAnim(final Activity activity,
                                             final Intent intent,
                                             final int enterAnimId,
                                             final int finishAnimId,
                                             final String anim) {
        // The extra is written before starting, because the launched activity sees only what the
        // intent holds at that point.
        intent.putExtra("r_finish_anim_id", finishAnimId);

        activity.startActivity(intent);

        // An enter id of -1 keeps the default transition. Otherwise the new screen enters with
        // enterAnimId while the current one uses ani_none; overridePendingTransition must follow
        // startActivity directly to affect this launch.
        if (enterAnimId == -1) return;
        activity.overridePendingTransition(enterAnimId, R.anim.ani_none);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, int enterAnimId, int finishAnimId) {
        startActivityForResultWithAnim(activity, intent, requestCode, enterAnimId, finishAnimId, null);
    }

    public static void startActivityForResultWithAnim(final Activity activity,
                                                      final Intent intent,
                                                      final int requestCode,
                                                      final int enterAnimId,
                                                      final int finishAnimId,
                                                      final String anim) {

        intent.putExtra("r_finish_anim_id", finishAnimId);

        activity.startActivityForResult(intent, requestCode);
        if (enterAnimId == -1) return;
        activity.overridePendingTransition(enterAnimId, R.anim.ani_none);
    }
}
