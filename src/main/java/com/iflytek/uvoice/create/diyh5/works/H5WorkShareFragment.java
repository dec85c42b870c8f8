/*
 * Shows a saved H5 work's name, subtitle and share link, and passes share actions to an
 * H5WorkSharePresenter. The presenter is built with the works read in onParseArguments, so it
 * needs that method to have run first. Each of the three buttons calls one presenter method.
 * Public getters expose the poster view, the QR code view and the source type.
 */
package com.iflytek.uvoice.create.diyh5.works;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.bean.H5Works;
import com.uvoice.peiyinsoftware.R;

/**
 * H5作品分享页：链接、海报、二维码内容分享到微信好友、朋友圈、QQ
 */
public class H5WorkShareFragment extends BaseFragment<H5WorkSharePresenter> implements View.OnClickListener {
    private H5Works works;
    private int sourceType;
    private View posterView;
    private View qrCodeView;

    @Override
    protected void onParseArguments(Bundle arguments) {
        if (arguments != null) {
            works = (H5Works) arguments.getSerializable("h5_works");
            // sourceType is 0 when the argument is missing; H5WorksFragment passes 1.
            sourceType = arguments.getInt("source_type", 0);
        }
    }

    @Override
    protected H5WorkSharePresenter createPresenter() {
        // works is null here if the fragment got no arguments.
        return new H5WorkSharePresenter(getContext(), this, works);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.diyh5_share_fragment, container, false);
        posterView = root.findViewById(R.id.diyh5_share_poster);
        // The QR code view must be a TextView in the layout, because its text is set to the work's
        // share URL below. works must be non-null by this point.
        qrCodeView = root.findViewById(R.id.diyh5_share_qrcode);
        ((TextView) root.findViewById(R.id.diyh5_share_name)).setText(works.works_name);
        ((TextView) root.findViewById(R.id.diyh5_share_subtitle)).setText(works.subtitle);
        ((TextView) qrCodeView).setText(works.share_url);
        root.findViewById(R.id.diyh5_share_wx).setOnClickListener(this);
        root.findViewById(R.id.diyh5_share_circle).setOnClickListener(this);
        root.findViewById(R.id.diyh5_share_qq).setOnClickListener(this);
        return root;
    }

    @Override
    public String getTitle() {
        return getString(R.string.diyh5_share);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each button maps to one presenter call, and every call passes 0.
        if (id == R.id.diyh5_share_wx) {
            presenter.shareToSession(0);
        } else if (id == R.id.diyh5_share_circle) {
            presenter.shareToTimeline(0);
        } else if (id == R.id.diyh5_share_qq) {
            presenter.dispatchShareAction(0);
        }
    }

    public View getPosterView() {
        return posterView;
    }

    public View getQrCodeView() {
        return qrCodeView;
    }

    public int getSourceType() {
        return sourceType;
    }
}
