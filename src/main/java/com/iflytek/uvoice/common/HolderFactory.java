/*
 * Specializes Factory to build ItemHolder rows; MultiTypeAdapter calls its create(parent) through
 * a TypeBinding.
 */
package com.iflytek.uvoice.common;

public interface HolderFactory<Model> extends Factory<ItemHolder<Model>> {
}
