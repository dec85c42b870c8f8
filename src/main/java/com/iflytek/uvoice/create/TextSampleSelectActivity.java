/*
 * Lists text samples fetched by a TextTemplateListRequest keyed by the "tag" extra. The request's
 * parser is replaced so the answer is read as TextSamplesQryByProgResult. onResult fills templates
 * and the adapter in the same order, so a tapped position indexes templates directly. A tap
 * returns that template with result -1 and finishes the activity, and an outstanding request is
 * cancelled when the controller is destroyed.
 */
package com.iflytek.uvoice.create;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.TextTemplateListRequest;
import com.iflytek.uvoice.http.result.TextSamplesQryByProgResult;
import com.uvoice.peiyinsoftware.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 文本范例：从服务器取范例列表，点选一条后把它作为 key_textsample_select 交回创作页
 */
public class TextSampleSelectActivity extends BaseTitleActivity {

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected ActivityController createController() {
        return new SampleListController(this);
    }

    @Override
    protected void onRightNavClick() {
    }

    static class SampleListController extends ActivityController implements ResultCallback {
        private ListView listView;
        private ArrayAdapter<String> adapter;
        private final ArrayList<TextTemplate> templates = new ArrayList<TextTemplate>();
        private TextTemplateListRequest request;

        SampleListController(AnimationActivity activity) {
            super(activity);
        }

        @Override
        protected View createContentView() {
            listView = new ListView(activity);
            adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent data = new Intent();
                    // The position indexes templates directly because onResult adds the adapter
                    // rows in the same order.
                    data.putExtra("key_textsample_select", templates.get(position));
                    activity.setResult(-1, data);
                    activity.finish();
                }
            });
            return listView;
        }

        @Override
        protected void onContentReady() {
            request = new TextTemplateListRequest(activity.getIntent().getStringExtra("tag"), 0, 20, this) {
                // the answer lists the samples as textTemplates, which TextSamplesQryByProgResult holds
                @Override
                public ResponseParser<? extends BaseHttpResult> getParser() {
                    return new BaseResultParser() {
                        @Override
                        public BaseResult parse(String content) throws IOException {
                            try {
                                // Any parse exception yields an empty TextSamplesQryByProgResult
                                // instead of an error, so onResult always gets this type to cast.
                                return parser(content, TextSamplesQryByProgResult.class);
                            } catch (Exception e) {
                                return new TextSamplesQryByProgResult();
                            }
                        }
                    };
                }
            };
            request.start(activity);
        }

        @Override
        public void onResult(BaseHttpResult result, int code) {
            // Cleared so onDestroyController does not cancel a request that has already completed.
            request = null;
            // On a failed call, the old list and rows are kept.
            if (code != 0) {
                showToastRes(R.string.network_exception_retry_later);
                return;
            }
            // Cleared before the success check, so an unsuccessful answer leaves an empty list.
            templates.clear();
            TextSamplesQryByProgResult res = (TextSamplesQryByProgResult) result;
            if (res.requestSuccess()) {
                templates.addAll(res.textTemplates);
            }
            // The rows are rebuilt from templates so that the row positions match the list
            // indexes.
            adapter.clear();
            for (TextTemplate t : templates) {
                adapter.add(t.text);
            }
            // Also reached after an unsuccessful answer, which shows the same empty-list message.
            if (templates.isEmpty()) {
                showToastRes(R.string.create_list_empty);
            }
        }

        @Override
        public CharSequence getTitle() {
            return activity.getString(R.string.create_text_sample_title);
        }

        @Override
        public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }

        @Override
        public void onDestroyController() {
            super.onDestroyController();
            // request is non-null only while the query is outstanding.
            if (request != null) {
                request.cancel();
            }
        }
    }
}
