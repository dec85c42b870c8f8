/*
 * Gates the first launch. Unless a prefs flag says the page was already passed, it shows a privacy
 * notice with two clickable links and three permission groups, all selected at start. Next
 * collects the selected groups, requests only the permissions not yet granted, and goes to the
 * splash once the request returns. It goes there at once when nothing needs asking or an error
 * occurs. goToSplash writes the flag, so the page is skipped afterwards. The exit button warns on
 * the first tap and finishes on the second.
 */
package com.iflytek.uvoice.res;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Toast;

import com.iflytek.common.util.PrefsUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.uvoice.databinding.PermissionBinding;
import com.iflytek.uvoice.helper.ProtocolNavigator;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私政策Activity(第一次安装软件的提示页面)
 */
public class PrivacyActivity extends AnimationActivity implements View.OnClickListener {

    /**
     * Null when onCreate went straight to the splash; the click handlers depend on setupViews
     * having set it.
     */
    private PermissionBinding binding;
    /**
     * Exit-button taps: 1 shows the warning toast, 2 finishes, and later taps do nothing.
     */
    private int clickCount = 0;
    /**
     * Both lists are rebuilt on every Next tap: the selected toggles, then the subset of those not
     * yet granted.
     */
    private List<String> selectedPermissions = new ArrayList<String>();
    private List<String> deniedPermissions = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true when absent, so the page shows; goToSplash is where false is written.
        boolean isFirstLaunched = PrefsUtil.getPrefs(this, "splash_launch_version3")
                .getBoolean("show_privacy_page", true);
        if (!isFirstLaunched) {
            goToSplash();
        } else {
            binding = DataBindingUtil.setContentView(this, R.layout.privacy_activity_layout);
            setupViews();
        }
    }

    /**
     * 跳转到splash页
     */
    private void goToSplash() {
        // Written before leaving, so the page counts as passed whatever the permission outcome.
        PrefsUtil.getPrefs(this, "splash_launch_version3").edit()
                .putBoolean("show_privacy_page", false).apply();
        Intent intent = new Intent(this, SplashActivity.class);
        startActivityWithAnim(intent, R.anim.push_left_in, -1);
        // Finishing means back from the splash does not return to this page.
        finish();
    }

    /**
     * Builds the notice with two clickable ranges: 38 to 46 opens the user protocol and 47 to 53
     * opens the privacy policy. The offsets are fixed, so they must change together with the
     * splash_privacy_tip text.
     */
    private void setupViews() {
        String privacyTip = getString(R.string.splash_privacy_tip);
        SpannableString s = new SpannableString(privacyTip);
        s.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        ProtocolNavigator.openUserProtocolPage(PrivacyActivity.this, true);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Colors the link from the privacy_color string and drops the underline
                        // that ClickableSpan draws by default.
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor(getString(R.string.privacy_color)));
                        ds.setUnderlineText(false);
                    }
                }, 38, 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        s.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        ProtocolNavigator.openPrivacyPolicyPage(PrivacyActivity.this, true);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor(getString(R.string.privacy_color)));
                        ds.setUnderlineText(false);
                    }
                }, 47, 53, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
        // highlight hides the pressed-link background.
        binding.privacyTv.setMovementMethod(LinkMovementMethod.getInstance());
        binding.privacyTv.setHighlightColor(Color.TRANSPARENT);
        binding.privacyTv.setText(s);

        binding.nextBtn.setOnClickListener(this);
        // Each group starts selected; its layout, title, tip and icon carry the same selected
        // state so they stay in step.
        binding.readPhoneStateLayout.setSelected(true);
        binding.readPhoneStateTv.setSelected(true);
        binding.readPhoneStateTipTv.setSelected(true);
        binding.readPhoneStateIv.setSelected(true);
        String readPhoneTip = getString(R.string.read_phone_state_tip);
        SpannableString readPhoneStateS = new SpannableString(readPhoneTip);
        binding.readPhoneStateTipTv.setText(readPhoneStateS);

        binding.sdLayout.setSelected(true);
        binding.sdTv.setSelected(true);
        binding.sdTipTv.setSelected(true);
        binding.sdIv.setSelected(true);
        String sdTip = getString(R.string.sd_tips);
        SpannableString sdS = new SpannableString(sdTip);
        // Only the first two characters of the storage tip are bold.
        sdS.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.sdTipTv.setText(sdS);

        binding.locationLayout.setSelected(true);
        binding.locationTv.setSelected(true);
        binding.locationTipTv.setSelected(true);
        binding.locationIv.setSelected(true);

        binding.exitBtn.setOnClickListener(this);
        if ("com.uvoice.peiyinsoftware".equalsIgnoreCase("com.iflytek.uvoice")) {
            binding.logoIv.setVisibility(View.VISIBLE);
        } else {
            binding.logoIv.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 10 matches requestSelectedPermissions; the splash follows whatever the user
        // granted or denied.
        if (requestCode == 10) {
            goToSplash();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == binding.nextBtn) {
            requestSelectedPermissions();

        } else if (v == binding.readPhoneStateLayout) {
            // A group tap flips all four of its views together, taking the layout's state as the
            // source.
            boolean isSelected = binding.readPhoneStateLayout.isSelected();
            binding.readPhoneStateLayout.setSelected(!isSelected);
            binding.readPhoneStateTv.setSelected(!isSelected);
            binding.readPhoneStateTipTv.setSelected(!isSelected);
            binding.readPhoneStateIv.setSelected(!isSelected);

        } else if (v == binding.sdLayout) {
            boolean isSelected = binding.sdLayout.isSelected();
            binding.sdLayout.setSelected(!isSelected);
            binding.sdTv.setSelected(!isSelected);
            binding.sdTipTv.setSelected(!isSelected);
            binding.sdIv.setSelected(!isSelected);

        } else if (v == binding.locationLayout) {
            boolean isSelected = binding.locationLayout.isSelected();
            binding.locationLayout.setSelected(!isSelected);
            binding.locationTv.setSelected(!isSelected);
            binding.locationTipTv.setSelected(!isSelected);
            binding.locationIv.setSelected(!isSelected);

        } else if (v == binding.exitBtn) {
            // The warning shows only on the first tap, and the second tap finishes.
            clickCount++;
            if (clickCount == 1) {
                String str =
                        "不同意隐私政策及授权会导致本软件的核心功能无法使用";
                ToastUtil.show(this, str, Toast.LENGTH_LONG);
            }

            if (clickCount == 2) {
                this.finish();
            }
        }
    }

    /**
     * Storage adds both read and write, while phone state and location add one permission each.
     * E.g. with storage and location selected and write already granted, the request asks for read
     * storage and coarse location. An empty denied list, including when no group is selected, goes
     * straight to the splash, and so does any exception.
     */
    public void requestSelectedPermissions() {
        try {
            // 去申请选中的权限
            selectedPermissions.clear();
            deniedPermissions.clear();

            if (binding.sdLayout.isSelected()) {
                selectedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                selectedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (binding.readPhoneStateLayout.isSelected()) {
                selectedPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (binding.locationLayout.isSelected()) {
                selectedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            // 验证用户是否已经具备所有的权限
            if (!selectedPermissions.isEmpty()) {
                for (String p : selectedPermissions) {
                    if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(p);
                    }
                }
            }

            // 调用api申请权限
            if (!deniedPermissions.isEmpty()) {
                String[] temp = new String[deniedPermissions.size()];
                ActivityCompat.requestPermissions(this, deniedPermissions.toArray(temp), 10);
            } else {
                goToSplash();
            }
        } catch (Exception e) {
            goToSplash();
        }
    }
}
