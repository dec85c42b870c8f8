/*
 * Opens the playback page for one work. createController reports where the launch came from, then
 * takes the work from the "works" extra. Failing that, it builds a bare Works from an id in the
 * data URI and wraps the work in a WorksPlayPanel. The title bar shows a share action only when
 * the support_share string resource equals "1", and a tap on it is handed to the panel.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.idata.IDataTracker;
import com.uvoice.peiyinsoftware.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 作品播放
 */

public class WorksPlayActivity extends BaseTitleActivity{

    private WorksPlayPanel player;
    @Override
    protected ActivityController createController(){
        
        int fromKey = getIntent().getIntExtra("from.key", -1);
        // Only positive from.key values are reported. Values 1 to 4 each report the same digit as
        // the from value, and any other positive value reports an empty map.
        if(fromKey > 0){
            Map<String, String> fromMap = new HashMap<String, String>();
            if(fromKey == 1){
                fromMap.put("from", "1");
            }else if(fromKey == 2){
                fromMap.put("from", "2");
            }else if(fromKey == 3){
                fromMap.put("from", "3");
            }else if(fromKey == 4){
                fromMap.put("from", "4");
            }
            IDataTracker.reportEvent("", fromMap);
        }

        BaseWorks works = (BaseWorks) getIntent().getSerializableExtra("works");
        if (works == null) {
            String workId = null;
            Uri uri = getIntent().getData();
            if (uri != null) {
                workId = uri.getQueryParameter("");
                if (workId == null) {
                    String prefix = uri.getScheme() + "://";
                    uri = Uri.parse(prefix + "query?" + uri.toString().substring(prefix.length()));
                    workId = uri.getQueryParameter("");
                }
            }
            Log.d("cyli8", "workId:" + workId);
            if (StringUtils.isNotEmpty(workId)) {
                works = new Works();
                ((Works) works).works_id = workId;
                // mHasInfo false marks the work as holding only its id.
                works.mHasInfo = false;
            }
            if (works == null) {
                // With no work from the extra or the URI, no controller is returned.
                return null;
            }
        }

        // player is assigned only on this path, so onRightNavClick relies on a controller having
        // been created.
        player = new WorksPlayPanel(this, works, null);

        return player;
    }
    
    @Override
    protected int getTitleMode(){
        return isShareSupported(this) ? 2 : 0;
    }

    public static boolean isShareSupported (Context context) {
        return "1".equals(context.getString(R.string.support_share));
    }
    
    @Override
    protected void onRightNavClick() {
        player.onShareClick();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rightNavLabel is used only after super.onCreate, so it is available by this point.
        rightNavLabel.setText(getString(R.string.work_menu_share));
    }
}
