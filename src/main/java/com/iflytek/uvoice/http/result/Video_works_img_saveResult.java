/*
 * Reply carrying the image URL returned after a video work's image is saved.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.http.BaseResult;

public class Video_works_img_saveResult extends BaseResult {
    public String img_url;
}
