package com.iflytek.uvoice.common;

import android.view.ViewGroup;

/**
 * 条目视图的工厂：在 parent 下新建一个 holder。实现 createHolder 或 createViewHolder 其一即可，
 * create / createHolder / createViewHolder 都会到达它。
 */
public interface Factory<H> {

    default H create(ViewGroup parent) {
        return createHolder(parent);
    }

    default H createHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    default H createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }
}
