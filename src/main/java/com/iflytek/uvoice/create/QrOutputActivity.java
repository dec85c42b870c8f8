/*
 * Looks up a single work by the "worksid" extra, using the video detail request when workstype is
 * 1 and the user works request otherwise. When the answer arrives, onResult takes the URL from
 * whichever result type came back and puts it in linkText.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.VideoWorksDetailRequest;
import com.iflytek.uvoice.http.request.user.UserWorksQrySingleRequest;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.uvoice.peiyinsoftware.R;

/**
 * 扫码导出：查询作品（workstype 0 声音，1 视频）的下载地址并显示，供另一台设备取用。
 * 取得地址后结果为RESULT_OK，查询失败为RESULT_CANCELED。
 */
public class QrOutputActivity extends Activity implements ResultCallback {
    private TextView linkText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_output_layout);
        linkText = (TextView) findViewById(R.id.qr_output_link);
        String worksId = getIntent().getStringExtra("worksid");
        // A missing workstype extra defaults to 0, so the work is treated as audio.
        if (getIntent().getIntExtra("workstype", 0) == 1) {
            new VideoWorksDetailRequest(this, worksId).start(this);
        } else {
            new UserWorksQrySingleRequest(this, worksId).start(this);
        }
    }

    @Override
    public void onResult(BaseHttpResult result, int code) {
        String url = null;
        // The URL stays null unless the call returned code 0 with a BaseResult whose
        // requestSuccess is true.
        if (code == 0 && result instanceof BaseResult && ((BaseResult) result).requestSuccess()) {
            // The runtime type of the result, not workstype, decides whether the video URL or the
            // audio URL is read.
            if (result instanceof VideoWorksDetailResult && ((VideoWorksDetailResult) result).works != null) {
                url = ((VideoWorksDetailResult) result).works.getVidioUrl();
            } else if (result instanceof User_works_qry_singleResult && ((User_works_qry_singleResult) result).user_works != null) {
                url = ((User_works_qry_singleResult) result).user_works.getAudioUrl();
            }
        }
        // An empty URL counts as a failure, the same as null.
        if (url != null && !url.isEmpty()) {
            linkText.setText(url);
            // Only the result code is set; the activity stays open showing the link.
            setResult(RESULT_OK);
        } else {
            linkText.setText(R.string.output_failed);
            setResult(RESULT_CANCELED);
        }
    }
}
