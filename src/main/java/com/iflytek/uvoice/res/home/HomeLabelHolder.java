/*
 * Binds a Label to a row by showing its text on a TextView and painting that view's background
 * from the label's color. Older Android versions get a plain fallback color instead.
 */
package com.iflytek.uvoice.res.home;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.iflytek.domain.bean.Label;
import com.iflytek.uvoice.common.ItemHolder;
import com.iflytek.uvoice.helper.RoundedBackgroundHelper;
import com.uvoice.peiyinsoftware.R;

public class HomeLabelHolder extends ItemHolder<Label> {

    private final TextView labelView;

    private final RoundedBackgroundHelper colorHelper;

    protected HomeLabelHolder(View itemView) {
        super(itemView);
        labelView = (TextView) itemView.findViewById(R.id.label);
        colorHelper = new RoundedBackgroundHelper(itemView.getContext());
    }

    @Override
    protected void onBindModel(Label label) {
        super.onBindModel(label);
        labelView.setText(label.text);
        // setBackground exists only from API 16 (JELLY_BEAN). Older devices get a flat color
        // parsed from the helper's default color string, and label.rgb is ignored there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            labelView.setBackground(colorHelper.createBackground(label.rgb));
        } else {
            labelView.setBackgroundColor(Color.parseColor(colorHelper.getDefaultColor()));
        }
    }
}
