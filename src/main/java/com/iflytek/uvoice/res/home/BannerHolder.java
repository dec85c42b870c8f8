/*
 * Binds the top block of the home list. It holds a self-flipping banner carousel with a row of
 * page dots, plus two entry buttons whose tip texts come from the cached app config. bind hides
 * the carousel when there are no banners. Otherwise bindBanners reuses, adds or removes flipper
 * children to match the list, loads each image at a reduced size, starts flipping and rebuilds the
 * dots. BannerFlipListener then moves the highlighted dot as the flipper changes child and
 * forwards taps to the banner click listener with the tapped index attached.
 */
package com.iflytek.uvoice.res.home;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.domain.bean.Banner;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.FlipperListener;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.utils.CollectionUtils;
import com.uvoice.peiyinsoftware.R;

import java.util.List;

class BannerHolder extends CommonRecyclerViewHolder<HomeFragmentBannerModel> {

    private final View bannerLayout;
    private final EnViewFlipper flipper;
    private final LinearLayout dotsLayout;

    private final ResizeOptions resizeOptions;

    private final TextView robotDescText;
    private final TextView manDescText;

    /**
     * clickListener receives banner taps, clickTwoListener the man_audio_simple button and
     * clickThreeListener the robot_audio_simple button.
     */
    BannerHolder(ViewGroup parent, View.OnClickListener clickListener, View.OnClickListener clickTwoListener, View.OnClickListener clickThreeListener) {
        super(parent, R.layout.fragment_home_banner_layout);
        bannerLayout = itemView.findViewById(R.id.banner_layout);
        flipper = bannerLayout.findViewById(R.id.banner_flipper);
        flipper.setEnterAnimationIds(R.anim.push_left_in, R.anim.push_right_in);
        flipper.setExitAnimationIds(R.anim.push_left_out, R.anim.push_right_out);
        flipper.setFlipInterval(5000);
        flipper.setListener(new BannerFlipListener(clickListener));

        dotsLayout = bannerLayout.findViewById(R.id.banner_dots);

        View itemViewTitle = itemView.findViewById(R.id.audio_type);
        ((TextView) itemViewTitle.findViewById(R.id.item_title).findViewById(android.support.v4.R.id.title)).setText("我要配音");
        itemViewTitle.findViewById(R.id.robot_audio_simple).setOnClickListener(clickThreeListener);
        itemViewTitle.findViewById(R.id.man_audio_simple).setOnClickListener(clickTwoListener);

        robotDescText = itemViewTitle.findViewById(R.id.robot_simple_desc);
        manDescText = itemViewTitle.findViewById(R.id.man_simple_desc);

        // Decode size for banner images, derived from screen width. On a 1080 px wide screen, w =
        // (int)(1080 * 0.67) = 723 and h = (int)(723 / 1080 * 556 * 0.67) = 249, so images are
        // requested at 723 x 249.
        DisplayMetrics dm = parent.getContext().getResources().getDisplayMetrics();
        float factor = 0.67f;
        int w = (int) (dm.widthPixels * factor);
        int h = (int) (w / 1080f * 556f * factor);

        resizeOptions = new ResizeOptions(w, h);
    }

    @Override
    public void bind(HomeFragmentBannerModel model) {
        if (!CollectionUtils.a(model.banners)) {
            bannerLayout.setVisibility(View.VISIBLE);
            bindBanners(model.banners);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        // The tip texts are only updated when a cached config exists; otherwise they keep whatever
        // they showed before.
        if (CacheForEverHelper.getAppBaseConfig() != null) {
            AppBaseConfigResult appConfigResult = CacheForEverHelper.getAppBaseConfig();
            if (appConfigResult != null) {
                robotDescText.setText(appConfigResult.speaker_synth_tip);
                manDescText.setText(appConfigResult.speaker_real_tip);
            }
        }
    }

    private class BannerFlipListener implements FlipperListener {

        private final View.OnClickListener clickListener;

        private BannerFlipListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onDisplayedChildChanged(int index, boolean byUser) {
            // Marks the dot at index as selected and every other dot as normal. With a single
            // banner the dots have been removed, so the loop does nothing.
            int dotCount = dotsLayout.getChildCount();
            for (int i = 0; i < dotCount; i++) {
                if (index == i) {
                    dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.recm_banner_dot_sel);
                } else {
                    dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.recm_banner_dot_nor);
                }
            }
        }

        @Override
        public boolean onChildTapped(View v, int index) {
            // The tapped index is stored on the view before forwarding, so the shared listener can
            // read which banner was hit from its adapter_item_position tag. The Banner itself is
            // already tagged under banner_colres_tag by bindBanners.
            v.setTag(R.id.adapter_item_position, index);
            clickListener.onClick(v);
            return true;
        }
    }

    private void bindBanners(List<Banner> models) {
        if (models != null && models.size() > 0) {
            // Children are reconciled rather than rebuilt. For example, 5 existing views and 3
            // banners removes the last 2, while 2 views and 4 banners inflates 2 more, so the loop
            // below sees exactly one child per banner.
            int oldCount = flipper.getChildCount();
            int newCount = models.size();
            if (oldCount > newCount) {
                flipper.removeViews(newCount, oldCount - newCount);
            } else if (oldCount < newCount) {
                for (int i = oldCount; i < newCount; i++) {
                    SimpleDraweeView drawableView = (SimpleDraweeView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.simple_drawee_view, flipper, false);
                    flipper.addView(drawableView);
                }
            }
            int size = flipper.getChildCount();
            for (int i = 0; i < size; i++) {
                Banner banner = models.get(i);
                SimpleDraweeView drawableView = (SimpleDraweeView) flipper.getChildAt(i);
                // Each view is tagged with its Banner so a tap handler can recover it from the
                // view.
                drawableView.setTag(R.id.banner_colres_tag, banner);
                FrescoCacheUtil.a(drawableView,
                        banner.img_url,
                        resizeOptions);
            }
            // Flipping starts on every bind that has banners, and the dots are rebuilt afterwards
            // from the same list.
            flipper.startFlipping();
            updateDots(models);
        }
    }

    private void updateDots(List<Banner> models) {
        if (models != null && !models.isEmpty()) {
            int oldCount;
            int count = models.size();
            // A single banner needs no indicator, so the dots are hidden and cleared.
            if (count <= 1) {
                dotsLayout.setVisibility(View.GONE);
                dotsLayout.removeAllViews();
                return;
            }
            dotsLayout.setVisibility(View.VISIBLE);
            // Dot size comes from DensityUtils.a with 6. New dots get that square size, with half
            // of it as left and right margin.
            int dotWidth = DensityUtils.a(6.0F, itemView.getContext());
            for (int i = 0; i < count; i++) {
                ImageView dot;
                // Existing dot views are reused and only missing ones are created. Dot 0 is marked
                // selected and the rest normal.
                if (i < dotsLayout.getChildCount()) {
                    dot = (ImageView) dotsLayout.getChildAt(i);
                } else {
                    dot = new ImageView(itemView.getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotWidth, dotWidth);
                    int dotspa = dotWidth / 2;
                    layoutParams.setMargins(dotspa, 0, dotspa, 0);
                    dot.setLayoutParams(layoutParams);
                    dotsLayout.addView(dot);
                }
                if (i == 0) {
                    dot.setBackgroundResource(R.drawable.recm_banner_dot_sel);
                } else {
                    dot.setBackgroundResource(R.drawable.recm_banner_dot_nor);
                }
            }
            // Trims leftover dots from a longer earlier list; for example, 5 dots and 3 banners
            // removes 2 from the end.
            oldCount = dotsLayout.getChildCount();
            if (oldCount > count) {
                dotsLayout.removeViews(count, oldCount - count);
            }
        }
    }
}
