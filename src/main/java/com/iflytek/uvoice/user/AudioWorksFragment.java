/*
 * Loads a works list for one speaker type and shows it in a RecyclerView, with a text view shown
 * when the list is empty. Both requests report back through onResult, which tells them apart by
 * object identity. Edit mode shows check boxes and collects ticked ids in selectedIds. exit(true)
 * starts a delete request, and selectedIds is kept until that request answers so that onResult
 * knows which rows to drop.
 */
package com.iflytek.uvoice.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.user.UserWorksDeleteRequest;
import com.iflytek.uvoice.http.request.user.UserWorksQryListRequest;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 * The signed-in user's audio works of one speaker type ("qry_type" argument: 1 virtual, 2 real
 * speakers). In edit mode rows are ticked, and leaving edit mode through exit(true) deletes the
 * ticked works on the server.
 */
public class AudioWorksFragment extends BaseFragment implements ResultCallback {
    private final ArrayList<UserWorks> works = new ArrayList<>();
    /**
     * Ids of ticked works. Normally cleared whenever edit mode ends, but kept while a delete is
     * pending because they still name the works to remove.
     */
    private final ArrayList<String> selectedIds = new ArrayList<>();
    private WorksAdapter adapter;
    private TextView emptyView;
    private boolean editMode;
    /**
     * Stays 1 when there are no arguments or no "qry_type" key. The value is sent with both the
     * list request and the delete request.
     */
    private int speakerType = 1;
    private UserWorksQryListRequest listRequest;
    private UserWorksDeleteRequest deleteRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_audio_works, container, false);
        Bundle args = getArguments();
        if (args != null) {
            speakerType = args.getInt("qry_type", 1);
        }
        RecyclerView list = (RecyclerView) view.findViewById(R.id.mine_works_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new WorksAdapter();
        list.setAdapter(adapter);
        emptyView = (TextView) view.findViewById(R.id.mine_works_empty);
        loadWorks();
        return view;
    }

    private void loadWorks() {
        if (listRequest != null) {
            // Cancels any list request still pending, so that only the newest one is stored in
            // listRequest and matched in onResult.
            listRequest.cancel();
        }
        listRequest = new UserWorksQryListRequest(this, 0, 20, "1", speakerType);
        listRequest.start(activity);
    }

    public void onTabSwitched() {
        exit(false);
    }

    public void onScanSuccess() {
        loadWorks();
    }

    /**
     * Editing is offered only when at least one work is loaded.
     */
    public boolean canEdit() {
        return !works.isEmpty();
    }

    public boolean isInEditMode() {
        return editMode;
    }

    public boolean needsBackHandling() {
        return editMode;
    }

    public void handleBack() {
        exit(false);
    }

    public void enterEditMode() {
        setEditMode(true);
    }

    /**
     * Returns true only when edit mode was active and has now been left, so the caller can tell
     * whether anything changed.
     */
    public boolean exitEditMode() {
        if (!editMode) {
            return false;
        }
        exit(false);
        return true;
    }

    /** Leaves edit mode; with delete true the ticked works are deleted first. */
    public void exit(boolean delete) {
        // The ids are copied into a new list for the request, so later ticks cannot change what is
        // sent. Nothing is sent when no row is ticked.
        if (delete && !selectedIds.isEmpty()) {
            deleteRequest = new UserWorksDeleteRequest(this, new ArrayList<>(selectedIds), speakerType);
            deleteRequest.start(activity);
        }
        // This runs after deleteRequest is assigned, so setEditMode sees a pending delete and
        // keeps selectedIds for onResult.
        setEditMode(false);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Clearing is skipped while a delete is pending; onResult clears the ids once the server
        // answers.
        if (!editMode && deleteRequest == null) {
            selectedIds.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResult(BaseHttpResult result, int netWorkStatus) {
        // Results are matched by identity against the stored requests. A result whose request has
        // since been replaced matches neither branch and is ignored.
        if (result.getHttpRequest() == listRequest) {
            listRequest = null;
            // On failure the previous works stay, and showWorks still runs to refresh the list and
            // the empty text.
            if (netWorkStatus == 0 && ((BaseResult) result).requestSuccess()) {
                works.clear();
                Qry_user_works_listResult list = (Qry_user_works_listResult) result;
                if (list.userWorksList != null) {
                    works.addAll(list.userWorksList);
                }
            }
            showWorks();
        } else if (result.getHttpRequest() == deleteRequest) {
            deleteRequest = null;
            if (netWorkStatus == 0 && ((BaseResult) result).requestSuccess()) {
                // Walks backwards so that removing index i does not shift items not yet checked.
                // With works [a, b, c] and b and c ticked, c is removed at i = 2, then b at i = 1.
                for (int i = works.size() - 1; i >= 0; i--) {
                    if (selectedIds.contains(works.get(i).id)) {
                        works.remove(i);
                    }
                }
                showWorks();
            } else {
                // On failure no rows are removed, but the ticks are still cleared below.
                showToastRes(R.string.network_exception_retry_later);
            }
            selectedIds.clear();
        }
    }

    private void showWorks() {
        // adapter and emptyView are both set in onCreateView, so a null adapter means there are no
        // views to update yet.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class WorksAdapter extends RecyclerView.Adapter<WorksHolder> {
        @Override
        public int getItemCount() {
            return works.size();
        }

        @Override
        public WorksHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WorksHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_draft_item, parent, false));
        }

        @Override
        public void onBindViewHolder(WorksHolder holder, int position) {
            final UserWorks item = works.get(position);
            holder.name.setText(item.works_name);
            holder.text.setText(item.works_text);
            // Check boxes appear only in edit mode. The ticked state comes from selectedIds rather
            // than the CheckBox, so recycled rows stay correct.
            holder.check.setVisibility(editMode ? View.VISIBLE : View.GONE);
            holder.check.setChecked(selectedIds.contains(item.id));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!editMode) {
                        return;
                    }
                    // remove returns false when the id was absent, so one tap toggles: an absent
                    // id is added, a present one is removed.
                    if (!selectedIds.remove(item.id)) {
                        selectedIds.add(item.id);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    private static class WorksHolder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView name;
        final TextView text;

        WorksHolder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.mine_draft_check);
            name = (TextView) itemView.findViewById(R.id.mine_draft_name);
            text = (TextView) itemView.findViewById(R.id.mine_draft_text);
        }
    }
}
