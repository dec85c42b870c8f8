/*
 * The presenter holds the context, the view and the subscriptions registered through
 * addDisposable. destroy() runs the subclass hook onDestroy before disposing them all.
 */
package com.iflytek.commonactivity.mvp;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * MVP 中的 Presenter，持有上下文和它所驱动的 View；View 销毁时调用 destroy
 */
public class BasePresenter<V> {

    protected Context context;
    protected V view;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public BasePresenter(Context context, V view) {
        this.context = context;
        this.view = view;
    }

    /**
     * View 销毁时调用（BaseFragment.onDestroy），交给 onDestroy 收尾
     */
    public void destroy() {
        // onDestroy runs while the subscriptions are still registered. clear() then disposes each
        // one, and the composite can still take new ones.
        onDestroy();
        disposables.clear();
    }

    /**
     * 登记一个异步订阅，View 销毁时一并取消
     */
    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * 子类在此取消请求、清理缓存
     */
    protected void onDestroy() {
    }
}
