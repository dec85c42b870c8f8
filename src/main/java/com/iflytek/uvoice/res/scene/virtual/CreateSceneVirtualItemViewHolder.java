/*
 * Binds one Scene to a grid cell showing its cover image, name and intro, and shows a scene whose
 * number is -1 as a disabled, greyed cell. The constructor saves the layout's own text colors and
 * background, so a recycled holder can put them back after it has shown a disabled scene. Before
 * delegating to the superclass, bindWithPosition stores the scene and its position as tags on the
 * view and trims the inner horizontal margin according to the column.
 */
package com.iflytek.uvoice.res.scene.virtual;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.domain.bean.Scene;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.uvoice.peiyinsoftware.R;

/**
 *虚拟场景新建配音item
 */

public class CreateSceneVirtualItemViewHolder extends CommonRecyclerViewHolder {
    private Context context;
    private final SimpleDraweeView coverImage;
    private final TextView nameText;
    private final TextView descText;
    private View itemRoot;
    /**
     * Saved once at construction so that an enabled scene can get back the layout's colors after a
     * disabled scene has overwritten them.
     */
    private final ColorStateList nameTextColors;
    private final ColorStateList descTextColors;
    private final Drawable itemRootBackground;
    /**
     * -1 means the layout margins have not been recorded yet; the first bindPosition call records
     * them.
     */
    private int defaultLeftMargin = -1;
    private int defaultRightMargin = -1;

    @Override
    public void bind(Object data) {
        // The cast assumes the adapter passes only Scene objects; any other type throws
        // ClassCastException.
        bindScene((Scene) data);
    }

    @Override
    protected void bindWithPosition(Object data, int position) {
        bindPosition((Scene) data, position);
    }

    public CreateSceneVirtualItemViewHolder(Context context, ViewGroup parent, View.OnClickListener onClickListener) {
        super(parent, R.layout.scene_item);
        this.context = context;
        itemRoot = itemView.findViewById(R.id.scene_item);
        coverImage = (SimpleDraweeView)itemView.findViewById(R.id.scene_image);
        nameText = (TextView)itemView.findViewById(R.id.scene_name);
        descText = (TextView)itemView.findViewById(R.id.scene_desc);
        nameTextColors = nameText.getTextColors();
        descTextColors = descText.getTextColors();
        itemRootBackground = itemRoot.getBackground();
        itemView.setOnClickListener(onClickListener);
    }

    protected void bindPosition(Scene data, int position) {
        // Both values sit on the item view, so they can be read back from the view alone when the
        // shared click listener fires.
        itemView.setTag(itemView.getId(), data);
        itemView.setTag(R.id.adapter_item_position, position);
        // 两列网格：奇数位去掉左边距，偶数位去掉右边距
        final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)itemView.getLayoutParams();
        // The margins are recorded only on the first bind, before either is zeroed; recording them
        // later could store 0 as the default.
        if (defaultLeftMargin < 0) {
            defaultLeftMargin = mlp.leftMargin;
            defaultRightMargin = mlp.rightMargin;
        }
        // Example: position 4 is even, so it keeps the default left margin and gets a right margin
        // of 0; position 5 gets the reverse.
        if (position % 2 == 1) {
            mlp.leftMargin = 0;
            mlp.rightMargin = defaultRightMargin;
        } else {
            mlp.rightMargin = 0;
            mlp.leftMargin = defaultLeftMargin;
        }
        super.bindWithPosition(data, position);
    }

    public void bindScene(Scene scene) {
        // No image load is started when the icon is null or empty.
        if (StringUtils.isNotEmpty(scene.getIcon())) {
            FrescoCacheUtil.loadImage(coverImage, scene.getIcon());
        }

        nameText.setText(scene.getSceneName());
        descText.setText(scene.getSceneIntro());
        // The disabled state turns off the root, greys both texts and clears the background; the
        // else branch restores all three, because a recycled holder may still carry the greyed
        // state.
        if(scene.getSceneNo() == -1) {
            itemRoot.setEnabled(false);
            nameText.setTextColor(Color.parseColor("#c8c8c8"));
            descText.setTextColor(Color.parseColor("#c8c8c8"));
            // Resource id 0 removes the background.
            itemRoot.setBackgroundResource(0);
        } else {
            itemRoot.setEnabled(true);
            nameText.setTextColor(nameTextColors);
            descText.setTextColor(descTextColors);
            itemRoot.setBackgroundDrawable(itemRootBackground);
        }
    }
}
