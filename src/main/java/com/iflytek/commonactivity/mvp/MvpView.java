package com.iflytek.commonactivity.mvp;

/**
 * MVP 中的 View：由 BaseFragment 实现，Presenter 通过它驱动界面
 */
public interface MvpView {
}
