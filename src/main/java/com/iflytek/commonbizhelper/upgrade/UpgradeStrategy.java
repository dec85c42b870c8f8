package com.iflytek.commonbizhelper.upgrade;

/**
 * What an upgrade of one kind (prompted or silent) does at each step of its download.
 */
public abstract class UpgradeStrategy {
    public abstract void onStart();

    public abstract void onError();

    public abstract void onCancel();

    public abstract void onComplete();
}
