/*
 * Wraps ConfirmDialog in an Observable that builds and shows a new dialog on each subscription.
 * Button clicks, back-key or outside cancel, and disposal all meet in the emitter. The first
 * result is emitted with onComplete, so at most one value reaches the subscriber.
 */
package com.iflytek.controlview.dialog.rxdialog;

import android.content.Context;
import android.content.DialogInterface;

import com.iflytek.controlview.dialog.ConfirmDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * 以 Observable 给出选择的确认对话框：订阅时弹出，确认发出 true，取消（按钮或返回键）发出 false，随后结束
 */
public class RxConfirmDialog {

    private RxConfirmDialog() {
    }

    public static Observable<Boolean> show(final Context context, final String title, final String message) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                // cancelable true lets the back key and outside touches cancel; both reach the
                // OnCancelListener below, not onClick.
                final ConfirmDialog dialog = new ConfirmDialog(context, title, message, true);
                dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        emit(emitter, true);
                    }

                    @Override
                    public void onCancel() {
                        emit(emitter, false);
                    }
                });
                // Supplies false for cancels that never pass through the buttons.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        emit(emitter, false);
                    }
                });
                // Disposing the subscription dismisses the dialog, so it does not outlive its
                // subscriber.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    private static void emit(ObservableEmitter<Boolean> emitter, boolean confirmed) {
        // Once onComplete has run, the emitter reports disposed, so a later click or cancel is
        // dropped.
        if (!emitter.isDisposed()) {
            emitter.onNext(confirmed);
            emitter.onComplete();
        }
    }
}
