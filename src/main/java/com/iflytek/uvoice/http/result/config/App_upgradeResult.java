/*
 * Reply describing an app upgrade: whether one is needed, target version, download URL and
 * description.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.domain.http.BaseResult;

public class App_upgradeResult extends BaseResult {
    public int is_need_upgrade;
    public String target_version_no;
    public String download_url;
    public String upgrade_desc;
}
