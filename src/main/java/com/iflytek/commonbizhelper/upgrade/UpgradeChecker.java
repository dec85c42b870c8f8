/*
 * An abstract upgrade check that reports its outcome through CheckListener.onCheckResult.
 * Subclasses implement startCheck, which setListener calls right after storing the listener, so
 * the check begins only once a listener is registered. The protected toast helper does nothing
 * when context is null.
 */
package com.iflytek.commonbizhelper.upgrade;

import android.content.Context;
import android.widget.Toast;

public abstract class UpgradeChecker {
    protected Context context;
    protected CheckListener listener;

    public UpgradeChecker(Context context) {
        this.context = context;
    }

    public void setListener(CheckListener listener) {
        this.listener = listener;
        startCheck();
    }

    public abstract void startCheck();

    public interface CheckListener {
        public void onCheckResult(boolean silent, int resCode, String url, String message, String version);
    }

    protected void showToast(String text) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
    }
}
