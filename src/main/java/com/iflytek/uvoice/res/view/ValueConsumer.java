/*
 * Callback with one method that receives a single value of type T.
 */
package com.iflytek.uvoice.res.view;

public interface ValueConsumer<T> {
    void accept(T value);
}
