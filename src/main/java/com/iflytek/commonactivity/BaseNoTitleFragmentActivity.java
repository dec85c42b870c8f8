/*
 * Fragment host with a title-bar layout: the back button, right icon and right text are wired to
 * the fragment's hooks, and 300 ms after creation the title, subtitle or icon are filled in from
 * the fragment. The back key is routed the same way as the back button. The title layout itself is
 * set GONE in onCreate.
 */
package com.iflytek.commonactivity;

import com.uvoice.peiyinsoftware.R;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.rxjava.RxSchedulers;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class BaseNoTitleFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View backBtn;
    private ImageView rightBtn;
    protected View fragmentContainer;
    protected View titleLayout;
    private TextView titleText;
    private TextView rightText;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleLayout = findViewById(R.id.title_layout);
        titleLayout.setVisibility(View.GONE);
        backBtn = findViewById(R.id.go_back);
        backBtn.setOnClickListener(this);
        rightBtn = (ImageView)findViewById(R.id.right_btn);
        rightBtn.setOnClickListener(this);
        titleText = (TextView)findViewById(R.id.title);
        rightText = (TextView)findViewById(R.id.right_tv);
        rightText.setOnClickListener(this);
        fragmentContainer = findViewById(R.id.fragment_container);

        // The timer's disposable is kept so onDestroy can dispose it if the activity dies before
        // the header is filled; the emitted value is ignored.
        disposable = Observable
                .timer(300L, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.<Long>applyIoToMain())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        updateHeader(aLong);
                    }
                });
    }

    private void updateHeader(Long aLong) throws Exception {
        titleText.setText(getTitleText());
        String subtitle = getSubtitle();
            // The subtitle wins over the icon: a non-empty subtitle shows right_tv and skips the
            // icon, while an empty one shows the icon only when getRightIconRes is nonzero; e.g. 0
            // leaves right_btn as the layout set it.
            if (StringUtils.isEmpty(subtitle)) {
                int rightRes = getRightIconRes();
                if (rightRes != 0) {
                    rightBtn.setImageResource(rightRes);
                    rightBtn.setVisibility(View.VISIBLE);
                }
            } else {
                rightText.setText(subtitle);
                rightText.setVisibility(View.VISIBLE);
            }
    }

    private String getSubtitle() {
        return fragment != null ? fragment.getSubtitle() : "";
    }

    private int getRightIconRes() {
        return fragment != null ? fragment.getRightIconRes() : 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_activity_fragment_title_activity;
    }

    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            onBackClick();
        } else if (view == rightBtn) {
            onRightBtnClick();
        } else if (view == rightText) {
            onRightTextClick();
        }
    }

    public String getTitleText() {
        if (fragment == null) {
            return null;
        }
        CharSequence title = fragment.getTitle();
        return title != null ? title.toString() : null;
    }

    /**
     * Finishes through the fragment instead of calling the fragment's onBackClick; with no
     * fragment this does nothing.
     */
    public void onBackClick() {
        if (fragment != null) {
            fragment.finishActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes the activity when fragment is
        // null.
        onBackClick();
    }

    public void onRightBtnClick() {
        if (fragment != null) {
            // Calls the fragment's onRightBtnClicked hook, not its onRightBtnClick or
            // onRightBtnAction.
            fragment.onRightBtnClicked();
        }
    }

    public void onRightTextClick() {
        if (fragment != null) {
            fragment.onRightTextClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            // Cancels a timer that has not fired yet, so updateHeader cannot run on a destroyed
            // activity.
            disposable.dispose();
        }
    }
}
