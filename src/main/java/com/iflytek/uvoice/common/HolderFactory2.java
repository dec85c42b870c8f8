package com.iflytek.uvoice.common;

/**
 * RecyclerView 条目（CommonRecyclerViewHolder）的工厂
 */
public interface HolderFactory2<Model> extends Factory<CommonRecyclerViewHolder<Model>> {
}
