/*
 * Pairs an item class with the factory that builds its rows; MultiTypeAdapter matches by exact
 * class.
 */
package com.iflytek.uvoice.common;

public class TypeBinding<Model> {
    public final Class<Model> modelClass;
    public final HolderFactory<Model> factory;

    public TypeBinding(Class<Model> modelClass, HolderFactory<Model> factory) {
        this.modelClass = modelClass;
        this.factory = factory;
    }
}
