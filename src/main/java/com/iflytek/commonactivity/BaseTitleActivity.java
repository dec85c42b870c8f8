/*
 * Frames an ActivityController's content under a fixed title bar. onCreate inflates title_layout,
 * finds the bar's views, asks the subclass for a controller and adds its content view below the
 * divider; if either the controller or its view is null, the activity finishes at once. Lifecycle
 * events, activity results, key presses and the result intent are then passed to the controller,
 * whose title fills the bar. The subclass also supplies the title mode, which decides whether the
 * right icon, the right label or neither is shown, and it handles right-side clicks.
 */
package com.iflytek.commonactivity;

import com.uvoice.peiyinsoftware.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 带导航的Activity
 */
public abstract class BaseTitleActivity extends AnimationActivity {

    protected RelativeLayout rootLayout;
    protected RelativeLayout titleLayout;
    protected View backButton;
    protected TextView backText;
    protected View contentView;
    protected TextView leftNavLabel;
    protected ImageView leftNavIcon;
    protected View titleContent;
    protected View divider;
    protected View leftNav;
    protected TextView titleView;
    protected ImageView rightNavIcon;
    protected TextView rightNavLabel;
    protected TextView subTitleView;
    protected int titleMode;


    private View.OnClickListener leftNavListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onLeftNavClick();
        }
    };
    private View.OnClickListener rightNavListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRightNavClick();
        }
    };
    protected ActivityController controller;
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.title_layout);

        backButton = findViewById(R.id.back_to_app);
        backText = (TextView) findViewById(R.id.back_to_app_tv);
        backButton.setOnClickListener(backListener);

        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        titleLayout = (RelativeLayout) findViewById(R.id.mp_title_layout);
        titleContent = findViewById(R.id.title_content);
        leftNav = findViewById(R.id.left_nav);
        leftNavLabel = (TextView) findViewById(R.id.left_nav_label);
        leftNavIcon = (ImageView) findViewById(R.id.left_nav_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        subTitleView = (TextView) findViewById(R.id.sub_title);
        // The subtitle and the right icon start hidden; setTitleMode below may show the icon
        // again.
        subTitleView.setVisibility(View.GONE);
        rightNavIcon = (ImageView) findViewById(R.id.right_nav_icon);
        rightNavIcon.setVisibility(View.GONE);
        rightNavLabel = (TextView) findViewById(R.id.right_nav_label);
        divider = findViewById(R.id.line);

        controller = createController();
        // Returning right after finish skips the remaining setup, because the later steps
        // dereference the controller and its content view.
        if (controller == null) {
            finish();
            return;
        }

        contentView = controller.getContentView();
        if (contentView == null) {
            finish();
            return;
        }

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The content sits under the divider and fills the rest of the root layout.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.line);
        rootLayout.addView(contentView, layoutParams);
        leftNav.setOnClickListener(leftNavListener);
        rightNavIcon.setOnClickListener(rightNavListener);
        titleView.setText(getTitleText());
        rightNavLabel.setOnClickListener(rightNavListener);
        // The mode is fetched once here and stored; later visibility changes go through
        // setRightNavVisible, which reuses it.
        setTitleMode(getTitleMode());
    }

    /**
     * 标题栏文字，由 controller 提供
     */
    protected CharSequence getTitleText() {
        if (controller != null) {
            return controller.getTitle();
        }
        return null;
    }

    protected abstract int getTitleMode();

    /**
     * 设置标题模式
     * 0.只有返回按钮
     * 1.返回按钮+右侧按钮
     * 2.返回按钮+右侧文字按钮
     */
    protected void setTitleMode(int titleMode) {
        this.titleMode = titleMode;
        // Values other than 0, 1 and 2 store the mode but leave both right-side views as they
        // were.
        switch (titleMode) {
            case 0:
                rightNavIcon.setVisibility(View.GONE);
                rightNavLabel.setVisibility(View.GONE);
                break;
            case 1:
                rightNavIcon.setVisibility(View.VISIBLE);
                rightNavLabel.setVisibility(View.GONE);
                break;
            case 2:
                rightNavIcon.setVisibility(View.GONE);
                rightNavLabel.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    protected abstract ActivityController createController();


    @Override
    protected void onPause() {
        super.onPause();
        onEndPage();
        // onPauseController also cancels the controller's timers, so pausing the activity stops
        // them.
        if (controller != null) controller.onPauseController();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onStartPage();

        if (controller != null) controller.onResumeController();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (controller != null) controller.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller != null) controller.onDestroyController();
        // Nulling the field turns every later controller call in this class into a no-op, since
        // each one is guarded by a null check.
        controller = null;
    }

    public void onLeftNavClick() {
        // A controller that returns true from onBackPressed keeps the activity open. Otherwise its
        // result intent, if there is one, is set with RESULT_OK before finishing.
        if (controller != null && controller.onBackPressed()) return;

        Intent intent = getResultIntent();
        if (intent != null) setResult(RESULT_OK, intent);

        finish();
    }

    protected abstract void onRightNavClick();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (controller != null) controller.onActivityResultHandled(requestCode, resultCode, data);
    }

    protected Intent getResultIntent() {
        if (controller != null) return controller.getResultIntent();

        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For Back, both down and up events set the result before the controller sees the key, so
        // the result is set even when the controller then consumes the press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                Intent resultIntent = getResultIntent();
                if (resultIntent != null) setResult(RESULT_OK, resultIntent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }

        if (controller != null && controller.handleKeyDown(keyCode, event))
            return true;

        return super.onKeyDown(keyCode, event);
    }

    public void setRightNavVisible(boolean visible) {
        // Showing follows the stored title mode, so in mode 0 both views stay hidden even when
        // visible is true; hiding always hides both.
        if (visible) {
            switch (titleMode) {
                case 0:
                    rightNavIcon.setVisibility(View.GONE);
                    rightNavLabel.setVisibility(View.GONE);
                    break;
                case 1:
                    rightNavIcon.setVisibility(View.VISIBLE);
                    rightNavLabel.setVisibility(View.GONE);
                    break;
                case 2:
                    rightNavIcon.setVisibility(View.GONE);
                    rightNavLabel.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            rightNavIcon.setVisibility(View.GONE);
            rightNavLabel.setVisibility(View.GONE);
        }
    }

    public void replaceView(View v) {
        if (contentView != null) {
            ViewParent vp = contentView.getParent();
            if (vp != null && vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(contentView);
            }
        }

        // The new view is detached from any current parent first, because addView throws for a
        // child that already has one.
        ViewParent vp = v.getParent();
        if (vp != null && vp instanceof ViewGroup) {
            ((ViewGroup) vp).removeView(v);
        }

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The replacement is anchored below the title bar, not below the divider that onCreate
        // used.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.mp_title_layout);

        rootLayout.addView(v, layoutParams);
        // Later calls replace this view, not the controller's original one.
        contentView = v;
    }

    public void refreshTitle() {
        // Re-reads the title from the controller, for use after that title changes; without a
        // controller or a title view it does nothing.
        if (controller == null || titleView == null)
            return;
        CharSequence title = controller.getTitle();
        titleView.setText(title);
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public RelativeLayout getTitleLayout() {
        return titleLayout;
    }


}
