/*
 * Shows H5 templates in a ListView. The cached list is shown at once, then a request for page
 * index 0 with page size 20 refreshes it. A successful reply is both cached and shown. The
 * templates list is shared with the ArrayAdapter, so showTemplates refills it in place. Tapping a
 * row opens a generic fragment activity that hosts the preview fragment, with the template's URL,
 * the template and its data as extras.
 */
package com.iflytek.uvoice.create.diyh5.template;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.BaseNoTitleFragmentActivity;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.create.diyh5.previewdiy.DiyH5PreviewFragment;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.List;

/**
 * H5模板列表：先显示缓存，再从服务端刷新；点模板进入预览
 */
public class H5TemplateListFragment extends BaseFragment implements ResultCallback, AdapterView.OnItemClickListener {
    private final List<H5TemplateInfo> templates = new ArrayList<>();
    private ArrayAdapter<H5TemplateInfo> adapter;
    private TextView emptyView;
    /**
     * Set only while the list request is pending; onResult sets it back to null.
     */
    private H5TemplateListRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.diyh5_list_fragment, container, false);
        ListView listView = (ListView) root.findViewById(R.id.diyh5_list);
        emptyView = (TextView) root.findViewById(R.id.diyh5_empty);
        // The adapter is given the templates list itself, so any change to that list must be
        // followed by notifyDataSetChanged.
        adapter = new ArrayAdapter<H5TemplateInfo>(getContext(), R.layout.diyh5_list_item, R.id.diyh5_item_name, templates) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills the name field with the item's toString(); both text fields
                // are then overwritten with the template name and the sample work name.
                View v = super.getView(position, convertView, parent);
                H5TemplateInfo info = getItem(position);
                ((TextView) v.findViewById(R.id.diyh5_item_name)).setText(info.template_name);
                ((TextView) v.findViewById(R.id.diyh5_item_desc)).setText(info.works_name);
                return v;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // showTemplates ignores a null cache, so with no cache the list stays empty until the
        // server answers.
        showTemplates(CacheForEverHelper.getH5TemplateList());
        request = new H5TemplateListRequest(this, 0, 20);
        request.start(getContext());
        return root;
    }

    @Override
    public void onResult(BaseHttpResult result, int exceptionCode) {
        request = null;
        // A failed or unsuccessful reply keeps whatever is already shown; the empty view appears
        // only when nothing was cached either.
        if (exceptionCode == 0 && result instanceof H5_template_listResult
                && ((H5_template_listResult) result).requestSuccess()) {
            CacheForEverHelper.cacheH5TemplateList((H5_template_listResult) result);
            showTemplates((H5_template_listResult) result);
        } else if (templates.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showTemplates(H5_template_listResult result) {
        // A null result or null list returns early, leaving the rows and the empty view as they
        // were.
        if (result == null || result.templates == null) {
            return;
        }
        templates.clear();
        templates.addAll(result.templates);
        adapter.notifyDataSetChanged();
        // An empty list from the server still clears the old rows and shows the empty view.
        emptyView.setVisibility(templates.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header views added, so position indexes templates directly.
        H5TemplateInfo info = templates.get(position);
        Intent intent = new Intent(getContext(), BaseNoTitleFragmentActivity.class);
        // The extras name the fragment class to host, and pass the template's page URL, the
        // template object and its JSON data under these keys.
        intent.putExtra("fragment_class_name", DiyH5PreviewFragment.class.getName());
        intent.putExtra("key_webview_url", info.template_url);
        intent.putExtra("h5_template_info", info);
        intent.putExtra("diy_h5_json_string", info.template_data);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // A request that is still pending is cancelled when the fragment is destroyed.
        if (request != null) {
            request.cancel();
        }
        super.onDestroy();
    }
}
