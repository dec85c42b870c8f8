/*
 * Hosts a fragment under a title bar that shows the fragment's title, an optional right text or
 * icon, and a back button. Clicks on these views, and the system Back key, are forwarded to the
 * fragment held by BaseFragmentActivity. The bar is filled once, 300 ms after onCreate, from the
 * values the fragment reports at that moment.
 */
package com.iflytek.commonactivity;

import com.uvoice.peiyinsoftware.R;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;

import com.iflytek.rxjava.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 普通标题Activity
 */

public class BaseTitleFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

    protected View titleLayout;
    protected View fragmentContainer;

    private View goBackView;
    private ImageView rightButton;
    private TextView titleTextView;
    private TextView rightTextView;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleLayout = findViewById(R.id.title_layout);
        goBackView = findViewById(R.id.go_back);
        goBackView.setOnClickListener(this);
        rightButton = (ImageView) findViewById(R.id.right_btn);
        rightButton.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.title);
        rightTextView = (TextView) findViewById(R.id.right_tv);
        rightTextView.setOnClickListener(this);
        fragmentContainer = findViewById(R.id.fragment_container);

        // The timer's value is ignored; the timer only delays reading the fragment's title,
        // subtitle and icon. The subscription is kept so onDestroy can dispose it, which stops a
        // pending update from touching the views of a destroyed activity.
        disposable = Observable.timer(300L, TimeUnit.MILLISECONDS).compose(RxSchedulers.<Long>applyIoToMain()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                titleTextView.setText(getTitleString());
                String subTitle = getSubTitleString();//优先显示副标题
                if (StringUtils.isEmpty(subTitle)) {//副标题为空，再查看icon标题
                    int rightIconRes = getRightIconRes();
                    // An icon id of 0 leaves the right button untouched.
                    if (rightIconRes != 0) {
                        rightButton.setImageResource(rightIconRes);
                        rightButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    rightTextView.setText(subTitle);
                    rightTextView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private String getSubTitleString() {
        String subTitle = "";
        // Without a fragment the subtitle is the empty string, so the icon branch is taken.
        if (fragment != null) {
            subTitle = fragment.getSubtitle();
        }
        return subTitle;
    }

    /**
     * 获取右上角按钮图标资源id，0 表示不显示图标
     */
    private int getRightIconRes(){
        int res = 0;
        if (fragment != null){
            res = fragment.getRightIconRes();
        }
        return res;
    }

    public TextView getTitleTextView(){
        return titleTextView;
    }

    public View getTitleLayout() {
        return titleLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_activity_fragment_title_activity;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the three registered in onCreate; any other click
        // is ignored.
        if (v == goBackView) {
            onGoBack();
        } else if (v == rightButton) {
            onRightButtonClick();
        } else if (v == rightTextView) {
            onRightTextClick();
        }
    }

    /**
     * 标题字符串
     */
    public String getTitleString() {
        // Returns null when there is no fragment or when its title is null.
        if (fragment == null) {
            return null;
        }
        CharSequence charSequence = fragment.getTitle();
        return charSequence != null ? charSequence.toString() : null;
    }


    /**
     * 点击了返回
     */
    public void onGoBack() {
        if (fragment != null) {
            fragment.finishActivity();
        }
    }

    /**
     * 点击手机的回退按钮
     */
    @Override
    public void onBackPressed() {
        // Back does not reach the default handling: the fragment's finishActivity decides, and
        // with no fragment the key does nothing.
        onGoBack();
    }

    /**
     * 点击了右边的自定义按钮
     */
    public void onRightButtonClick() {
        if (fragment != null) {
            fragment.onRightBtnClick();
        }
    }

    /**
     * 点击了右边的文字
     */
    public void onRightTextClick() {
        if (fragment != null) {
            fragment.onRightTextClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null){
            disposable.dispose();
        }
    }
}
