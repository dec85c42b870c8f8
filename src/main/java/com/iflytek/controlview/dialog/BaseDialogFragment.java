/*
 * A DialogFragment base whose view and window setup run through chained hooks. onCreateView calls
 * createContentView, which calls onCreateContentView, which calls createView, so a subclass may
 * override any one link. onStart calls setupWindow, which calls configureWindow to make the dialog
 * full width, content height and centered. The no-title style is set in onCreate, before the
 * dialog is built.
 */
package com.iflytek.controlview.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.iflytek.controlview.R;

/**
 * 对话框 Fragment 基类：子类给出内容视图（createContentView / onCreateContentView / createView 任一），
 * 可在 setupWindow / configureWindow 里调整窗口；默认居中、宽度铺满、无标题。
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before onCreateDialog builds the dialog, so it sits in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.uibase_dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return createContentView(inflater);
    }

    protected View createContentView(LayoutInflater inflater) {
        return onCreateContentView(inflater);
    }

    protected View onCreateContentView(LayoutInflater inflater) {
        return createView(inflater);
    }

    protected View createView(LayoutInflater inflater) {
        // Returning null leaves the dialog with no content view unless a subclass overrides one of
        // the three hooks.
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window setup waits for onStart, when the dialog and its window exist, since
        // configureWindow reads them through getDialog.
        setupWindow();
    }

    protected void setupWindow() {
        configureWindow();
    }

    protected void configureWindow() {
        Dialog dialog = getDialog();
        // getDialog can be null, for example when the fragment does not show as a dialog; the
        // checks then skip the window work.
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }
}
