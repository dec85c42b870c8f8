/*
 * Lists the current user's H5 works. A cached list for that user is shown first, then page 0 with
 * size 20 is fetched, cached under the user id and shown. Tapping a row opens H5WorksManageDialog
 * for that work with this fragment as its listener. Share opens the share fragment with source
 * type 1; delete sends a delete request and removes the work on success. The works list is shared
 * with the ArrayAdapter, so it is only changed in place. manageDialog tracks the open panel for
 * the back key and tab switches.
 */
package com.iflytek.uvoice.create.diyh5.works;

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
import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.iflytek.domain.bean.H5Works;
import com.iflytek.domain.config.UserSession;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.request.user.H5WorksDeleteRequest;
import com.iflytek.uvoice.http.request.user.H5WorksQryListRequest;
import com.iflytek.uvoice.http.result.user.H5WorksListResult;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的H5作品：列表，点作品弹出管理面板（分享、删除）
 */
public class H5WorksFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        H5WorksManageView.OnItemClickListener {
    private final List<H5Works> works = new ArrayList<>();
    private ArrayAdapter<H5Works> adapter;
    private TextView emptyView;
    /**
     * Points to the panel this fragment opened; it is set back to null whenever the fragment
     * dismisses it.
     */
    private H5WorksManageDialog manageDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.diyh5_list_fragment, container, false);
        ListView listView = (ListView) root.findViewById(R.id.diyh5_list);
        emptyView = (TextView) root.findViewById(R.id.diyh5_empty);
        adapter = new ArrayAdapter<H5Works>(getContext(), R.layout.diyh5_list_item, R.id.diyh5_item_name, works) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                H5Works item = getItem(position);
                ((TextView) v.findViewById(R.id.diyh5_item_name)).setText(item.works_name);
                ((TextView) v.findViewById(R.id.diyh5_item_desc)).setText(item.subtitle);
                return v;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The cache is keyed by user id, so works cached for another account are not shown.
        String uid = UserSession.getInstance().getUserId();
        H5WorksListResult cache = CacheForEverHelper.getH5Works(uid);
        if (cache != null) {
            // A cache entry with a null workses list still clears the rows and shows the empty
            // view.
            showWorks(cache.workses);
        }
        loadWorks();
        return root;
    }

    private void loadWorks() {
        new H5WorksQryListRequest(new ResultCallback() {
            @Override
            public void onResult(BaseHttpResult result, int exceptionCode) {
                if (exceptionCode == 0 && result instanceof H5WorksListResult
                        && ((H5WorksListResult) result).requestSuccess()) {
                    // The user id is read again when the reply arrives, not taken from when the
                    // request was sent.
                    CacheForEverHelper.cacheH5Works((H5WorksListResult) result, UserSession.getInstance().getUserId());
                    showWorks(((H5WorksListResult) result).workses);
                } else if (works.isEmpty() && emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }, 0, 20).start(getContext());
    }

    private void showWorks(List<H5Works> list) {
        // Clears and refills the adapter's list; a null list leaves it empty.
        works.clear();
        if (list != null) {
            works.addAll(list);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each tap makes a new dialog and replaces the field. The list has no header views added,
        // so position indexes works directly.
        manageDialog = new H5WorksManageDialog(getContext(), works.get(position), this);
        manageDialog.show();
    }

    @Override
    public void onItemClick(int itemId, final H5Works item) {
        // The panel closes first, whichever action was chosen.
        if (manageDialog != null) {
            manageDialog.dismiss();
            manageDialog = null;
        }
        if (itemId == R.id.diyh5_manage_share) {
            Intent intent = new Intent(getContext(), BaseTitleFragmentActivity.class);
            intent.putExtra("fragment_class_name", H5WorkShareFragment.class.getName());
            intent.putExtra("h5_works", item);
            // Source type 1 becomes the share fragment's sourceType.
            intent.putExtra("source_type", 1);
            startActivity(intent);
        } else if (itemId == R.id.diyh5_manage_delete) {
            new H5WorksDeleteRequest(new ResultCallback() {
                @Override
                public void onResult(BaseHttpResult result, int exceptionCode) {
                    if (exceptionCode == 0 && result != null && ((com.iflytek.domain.http.BaseResult) result).requestSuccess()) {
                        // remove relies on equals. A copy is passed next because showWorks clears
                        // works before adding; passing works itself would clear the list and then
                        // add nothing.
                        works.remove(item);
                        showWorks(new ArrayList<>(works));
                    } else {
                        showToastRes(R.string.diyh5_delete_failed);
                    }
                }
            }, Collections.singletonList(item.id)).start(getContext());
        }
    }

    /** 切换到其他Tab时关闭管理面板 */
    public void onTabSwitched() {
        // Closes the open panel, if there is one, and forgets it, so needsBackHandling then
        // returns false.
        if (manageDialog != null) {
            manageDialog.dismiss();
            manageDialog = null;
        }
    }

    /**
     * True only while the panel is showing; handleBack closes it, and isInEditMode uses the same
     * test.
     */
    public boolean needsBackHandling() {
        return manageDialog != null && manageDialog.isShowing();
    }

    public void handleBack() {
        onTabSwitched();
    }

    /**
     * Finishes the host activity when the fragment is still attached.
     */
    public void exit(boolean withResult) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public boolean isInEditMode() {
        return needsBackHandling();
    }
}
