package com.iflytek.uvoice.res;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.idata.Collector;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.diyh5.template.H5TemplateListFragment;
import com.iflytek.uvoice.create.video.VideoDetailLoadActivity;
import com.iflytek.uvoice.user.VipCenterActivity;
import com.uvoice.peiyinsoftware.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接受uri, 自动分发到不同的页面
 *
 */
public class StartUpClientTransitActivity extends AnimationActivity {

    /**
     * Filled in the constructor, so each instance has its own map keyed by lowercase action.
     */
    private Map<String, RouteHandler> routes = new HashMap<String, RouteHandler>();

    /**
     * Matched without regard to case in isSupportedAction, while the routes lookup is exact.
     */
    public static final String[] supportedActions = { "workdetail", "speakerdetail", "videodetail", "create", 
                                                "vipmembercenter","speakerlist", "worklist", "" };

    public StartUpClientTransitActivity() {
        routes.put("workdetail", new WorkDetailRoute());
        routes.put("speakerdetail", new SpeakerDetailRoute());
        routes.put("videodetail", new VideoDetailRoute());
        routes.put("create", new CreateWorkRoute());
        routes.put("vipmembercenter", new VipCenterRoute());
        routes.put("speakerlist", new SpeakerListRoute());
        routes.put("worklist", new WorkListRoute());
        routes.put("", new DefaultRoute());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            Log.e("mlee","");
            return;
        }

        String url = uri.toString();
        // Only the scheme is lowercased for this check; the action keeps its original case.
        if (!url.toLowerCase().startsWith("uvoice://")) {
            finish();
            return;
        }

        int start = url.indexOf("/", "uvoice://".length()) + 1; // 获取action的开始位置
        int end = url.indexOf("?", "uvoice://".length()); // 获取action的结束位置
        // Rejects a link with no slash after the scheme (start then becomes 0) and a "?" that
        // appears before the action begins.
        if (start <= "uvoice://".length() || (end != -1 && end <= start)) {
            finish();
            return;
        }
        String action = null;
        if (end == -1) {
            action = url.substring(start);
        } else {
            action = url.substring(start, end);
        }

        // An empty action is rejected before the list is searched.
        if (!isSupportedAction(action)) {
            Log.e("mlee","\u6ca1\u6709\u4f20\u9012page\uff0c\u6216\u8005page\u4e0d\u5408\u6cd5");
            finish();
            return;
        }

        RouteHandler route = routes.get(action);
        // An action that passes the case-insensitive check but differs in case from a key misses
        // the map and falls back to BaseRoute.
        if (route == null) {
            route = new BaseRoute();
        }
        Intent intent = route.createIntent(this, url);
        startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
        finish();
    }

    private boolean isSupportedAction(String action) {
        Log.e("jsmith", "action:" + action);

        if (StringUtils.isEmpty(action)) {
            return false;
        }
        for (String supportedAction : supportedActions) {
            if (supportedAction.equalsIgnoreCase(action)) {
                return true;
            }
        }
        return false;
    }

    interface RouteHandler {
        Intent createIntent(Context context, String url);
    }

    /**
     * Builds an intent with no target class, so subclasses set the class themselves while keeping
     * the rewritten data URI.
     */
    private static class BaseRoute implements RouteHandler {

        @Override
        public Intent createIntent(Context context, String url) {
            String suffixUrl = url.substring(url.indexOf(":/"));
            Uri uri =  Uri.parse(suffixUrl);
            List<String> pathSegments = uri.getPathSegments();
            // 以第一段路径作为新的scheme
            String newUrl = pathSegments.get(0) + suffixUrl;
            Intent intent = new Intent();
            intent.setData(Uri.parse(newUrl));
            return intent;
        }
    }

    /**
     * 工作详情页
     * uvoice://workdetail
     */
    private static class WorkDetailRoute implements RouteHandler {
        @Override
        public Intent createIntent(Context context, String url) {
            Intent intent = new Intent(context, WorksPlayActivity.class);
            Works works = new Works();
            works.works_id = Uri.parse(url).getQueryParameter("");
            // Marks the works object as holding only an id, leaving the rest of its details unset.
            works.mHasInfo = false;
            intent.putExtra("works", works);
            return intent;
        }
    }

    /**
     * 工作分类列表页
     * uvoice://worklist/?tag=name
     */
    private static class WorkListRoute implements RouteHandler {
        @Override
        public Intent createIntent(Context context, String url) {
            Intent intent = new Intent(context, CategoryDetailActivity.class);
            Tag extra_tag = new Tag();
            Uri urlData = Uri.parse(url);
            // The tag query parameter becomes the name of the Tag passed as "extra_tag".
            extra_tag.setTagName(urlData.getQueryParameter("tag"));
            intent.putExtra("extra_tag", extra_tag);
            String categoryType = urlData.getQueryParameter("");
            intent.putExtra("", categoryType);
            return intent;
        }

    }

    /**
     * 主播详情页
     * uvoice://speakerdetail
     */
    private static class SpeakerDetailRoute extends BaseRoute {
        @Override
        public Intent createIntent(Context context, String url) {
            Intent intent = super.createIntent(context, url);
            intent.setClass(context, VirtualAnchorDetailActivity.class);
            return intent;
        }
    }

    /**
     * 主播分类列表页
     * uvoice://speakerlist/?tag=name (1.虚拟主播 2.明星主播)
     */
    private static class SpeakerListRoute implements RouteHandler {
        @Override
        public Intent createIntent(Context context, String url) {

            Uri uri = Uri.parse(url);
            String categoryType = uri.getQueryParameter("");

            // Type "1" passes the whole URI on as data; type "2" passes only the tag name; any
            // other value gives null.
            if ("1".equals(categoryType)) {//虚拟主播
                Intent intent = new Intent(context, VirtualSpeakerListActivity.class);
                intent.setData(uri);
                return intent;
            }

            if ("2".equals(categoryType)) {//明星主播
                Intent intent = new Intent(context, SpeakerListActivity.class);
                Tag extra_tag = new Tag();
                extra_tag.setTagName(uri.getQueryParameter("tag"));
                intent.putExtra("speaker_tag", extra_tag);
                return intent;
            }
            return null;
        }

    }

    /**
     * 视频详情页
     * uvoice://videodetail
     */
    private static class VideoDetailRoute extends BaseRoute {
        @Override
        public Intent createIntent(Context context, String url) {
            Intent intent = super.createIntent(context, url);
            intent.setClass(context, VideoDetailLoadActivity.class);
            return intent;
        }
    }

    private static class CreateWorkRoute extends BaseRoute {
        @Override
        public Intent createIntent(Context context, String url) {
            Intent intent = super.createIntent(context, url);
            intent.setClass(context, CreateWorkActivity.class);
            return intent;
        }
    }

    /**
     * 开通会员页
     * uvoice://vipmembercenter
     */
    private static class VipCenterRoute extends BaseRoute {
        @Override
        public Intent createIntent(Context context, String url) {
            // Logged-in users get the member center with "from.key" set to 1; others are sent to
            // the home tab.
            if(UserSession.getInstance().isLoggedIn()) {
                Intent intent = super.createIntent(context, url);
                intent.putExtra("from.key", 1);
                intent.setClass(context, VipCenterActivity.class);
                return intent;
            } else {
                Intent intent = new Intent(context, HometabActivity.class);
                // CLEAR_TOP clears the activities above an existing home tab, and
                // "key_switch_tab_mine" asks it to switch tabs.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_switch_tab_mine", true);
                return intent;
            }
        }
    }

    private static class DefaultRoute implements RouteHandler {
        @Override
        public Intent createIntent(Context context, String url) {
            IDataTracker.reportEvent("", null);
            // Flushing right after the report sends the event before the new screen opens.
            Collector.flush();//立刻上传数据
            Intent intent = new Intent(context, BaseTitleFragmentActivity.class);
            // The host activity shows the fragment class whose name is passed in this extra.
            intent.putExtra("fragment_class_name", H5TemplateListFragment.class.getName());
            return intent;
        }
    }

}
