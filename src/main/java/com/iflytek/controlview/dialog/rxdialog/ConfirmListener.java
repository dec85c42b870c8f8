/*
 * A Consumer of Boolean for subscribing to RxConfirmDialog.show: true calls onConfirm, while false
 * and null both call onCancel.
 */
package com.iflytek.controlview.dialog.rxdialog;

import io.reactivex.functions.Consumer;

/**
 * 订阅 RxConfirmDialog 的结果：true 为确认，false 为取消
 */
public abstract class ConfirmListener implements Consumer<Boolean> {

    @Override
    public void accept(Boolean confirmed) throws Exception {
        if (confirmed != null && confirmed) {
            onConfirm();
        } else {
            onCancel();
        }
    }

    public abstract void onConfirm();

    public abstract void onCancel();
}
