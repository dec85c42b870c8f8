/*
 * Drives the draft box list, a paged and cached list of the user's drafts that can be opened or
 * deleted in batches. registerReceiver4 loads the per-user cache into pageResult, and refresh
 * results are only written back to that cache. Load-more pages are filtered and appended onto
 * pageResult, and setLoadingState filters again and hands the list to the adapter. Tapping a row
 * opens the draft in the creation screen under request code 1, and a RESULT_OK return refreshes
 * from the top. Batch deletion enters select mode, toggles per-row flags, sends a confirmed delete
 * request and, on success, removes the flagged rows and re-caches the list.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.iflytek.common.util.DensityUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BasePagePostResult;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.PagedRequest;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.DraftBoxActivity;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.FeatureHelper;
import com.iflytek.uvoice.http.request.user.UserDraftsDeleteRequest;
import com.iflytek.uvoice.http.request.user.UserDraftsListRequest;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;
import com.iflytek.uvoice.res.BaseRefreshListPage;
import com.iflytek.uvoice.res.presenter.CreateWorkPresenter;
import com.iflytek.uvoice.user.adapter.MyDraftsAdapter;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 * 描述：我的草稿箱 UI control
 **/
public class MyDraftsFragment extends BaseRefreshListPage {

	/**
	 * Pending batch-delete request. onResult matches responses to it by reference, and
	 * cancelDeleteRequest clears it.
	 */
	private UserDraftsDeleteRequest deleteRequest;

	/**
	 * True while rows are in delete-selection mode; toggleSelectMode enters it and exitSelectMode
	 * leaves it.
	 */
	private boolean selectMode;
	/**
	 * Ids collected by confirmDelete and sent by deleteSelected; the list is cleared on each
	 * collection rather than reallocated.
	 */
	private ArrayList<String> selectedIds;

	private MyDraftsAdapter draftsAdapter;

	public MyDraftsFragment(AnimationActivity activity) {
		super(activity);
	}
	
	/**
	 * Selecting a row flips the draft's own mSelectDelete flag, so the selection lives in the data
	 * objects that confirmDelete and removeSelectedDrafts later scan.
	 */
	private MyDraftsAdapter.ItemListener itemListener = new MyDraftsAdapter.ItemListener() {
		
		@Override
		public void onItemSelect(UserDrafts userDrafts, int position) {
			if (userDrafts != null) {
				userDrafts.mSelectDelete = !userDrafts.mSelectDelete;
				if (draftsAdapter != null) {
					draftsAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onItemClick(UserDrafts userDrafts, int position) {
			openDraft(userDrafts);
		}
	};
	
	private void openDraft(UserDrafts userDrafts) {
		// Only the last argument, 7, and the draft extra carry values here; every other parameter
		// is null or Integer.MIN_VALUE.
		Intent intent = CreateWorkPresenter.createIntent(activity, null, null, null, Integer.MIN_VALUE, null, null, null, null, null, 7);
		intent.putExtra("draft", userDrafts);
		// onActivityResultHandled checks request code 1 to refresh the list.
		activity.startActivityForResult(intent, 1);
	}
	
	@Override
	public void registerReceiver4() {
		// 读取我的草稿箱缓存
		pageResult = CacheForEverHelper.getMyDrafts(UserSession.getInstance().getUserId());
	}

	@Override
	public void setLoadingState(boolean isLoadMoreSucc) {

		// 再次过滤结果数据
		if (pageResult != null) {
			((User_drafts_list_qryResult) pageResult).filt();
		}
		// try to show data
		if (pageResult != null && pageResult.size() > 0) {
			ArrayList<UserDrafts> userDrafts = ((User_drafts_list_qryResult) pageResult).userDraftsList;
			// The adapter is created once, bound to the recycler view, and afterwards fed each new
			// list through setData.
			if (draftsAdapter == null) {
				draftsAdapter = new MyDraftsAdapter(activity, userDrafts, itemListener);
				recyclerView.setAdapter(draftsAdapter);
			} else {
				draftsAdapter.setData(userDrafts);
			}
			((BaseTitleActivity) activity).setRightNavVisible(true);
		}
		// The new-drafts counter in FeatureHelper is reset only when the load reports success.
		if (isLoadMoreSucc) {
			FeatureHelper.getInstance().newDraftsCount = 0;
		}
	}

	@Override
	public void showRefreshData(BasePagePostResult bepResult) {
		// Refresh results are only cached here; setLoadingState does the display.
		if (bepResult != null && bepResult instanceof User_drafts_list_qryResult) {
			CacheForEverHelper.cacheMyDrafts((User_drafts_list_qryResult) bepResult, UserSession.getInstance().getUserId());
		}
	}

	@Override
	public void appendLoadMoreData(BasePagePostResult bepResult) {
		// Each page is filtered before it is appended. mCurIndex then takes the load-more
		// request's page index, or 0 if that request is gone, and createLoadMoreRequest asks for
		// mCurIndex + 1.
		if (bepResult != null && bepResult instanceof User_drafts_list_qryResult) {
			// 增加草稿的数据
			User_drafts_list_qryResult qryResult = (User_drafts_list_qryResult) bepResult;
			qryResult.filt();
			((User_drafts_list_qryResult) pageResult).addList(qryResult.userDraftsList);
			((User_drafts_list_qryResult) pageResult).mCurIndex = loadMoreRequest != null ? loadMoreRequest.pageIndex : 0;
		}

	}

	@Override
	public PagedRequest createLoadMoreRequest() {
		// Example: after the first page mCurIndex is 0, so this asks for page 1 with 20 items; the
		// trailing 2 and 1 match the refresh request.
		return new UserDraftsListRequest(this, ((User_drafts_list_qryResult) pageResult).mCurIndex + 1, 20, 2, 1);
	}

	@Override
	public PagedRequest createRefreshRequest() {
		// Refresh always starts at page 0 with a page size of 20.
		return new UserDraftsListRequest(this, 0, 20, 2, 1);
	}

	@Override
	public CharSequence getTitle() {
		return UVoiceApplication.getInstance().getString(R.string.draft_box);
	}

	@Override
	public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == AnimationActivity.RESULT_OK) {
			scrollToTopAndRefresh();
		}
	}

	@Override
	protected boolean onBackPressed() {
		// Back first leaves select mode and is consumed there; only outside select mode does it
		// reach the inherited behaviour.
		if (exitSelectMode()) {
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void onCancel(DialogInterface dialog) {

		DialogCallback callback = (DialogCallback) dialog;
		// Only dialog id 0 cancels the delete request; other dialogs are ignored here.
		if (callback.getDialogId() == 0) {
			cancelDeleteRequest();
		}
	}

	@Override
	public void onDialogClick(DialogCallback dialog, int which) {
		
	}

	/**
	 * The same action enters select mode on the first press and asks to delete on the second. It
	 * does nothing while pageResult is null or empty.
	 */
	public void toggleSelectMode() {
		if (pageResult != null && pageResult.size() > 0) {
			if (selectMode) {
				confirmDelete();
			} else {
				selectMode = true;
				if (draftsAdapter != null) {
					draftsAdapter.setEditMode(true);
				}
				((DraftBoxActivity) activity).setEditMode(true);
			}
		}
	}

	private void confirmDelete() {
		if (selectedIds == null) {
			selectedIds = new ArrayList<String>();
		} else {
			selectedIds.clear();
		}
		ArrayList<UserDrafts> drafts = ((User_drafts_list_qryResult) pageResult).userDraftsList;
		// Ids come from the flags in pageResult's list, so rows flagged earlier stay selected
		// until exitSelectMode clears them.
		for (UserDrafts item : drafts) {
			if (item.mSelectDelete) {
				selectedIds.add(item.drafts_id);
			}
		}
		// With nothing flagged, the user gets a toast instead of the dialog and select mode stays
		// on.
		if (selectedIds.size() > 0) {
			// 先显示一次对话框
			ConfirmDialog dialog = new ConfirmDialog(activity, "确定删除？", null, false);
			dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
				
				@Override
				public void onCancel() {
				}
				
				@Override
				public void onConfirm() {
					deleteSelected();
				}
			});
			dialog.show();
		} else {
			showToastRes(R.string.select_deletestore);
		}
	}

	private void deleteSelected() {
		cancelDeleteRequest();
		deleteRequest = new UserDraftsDeleteRequest(this, selectedIds);
		deleteRequest.start(activity);
		// The progress dialog shown here is dismissed in onResult when the matching response
		// arrives.
		showDialog(-1, true, 0);
	}
	
	@Override
	public void onResult(BaseHttpResult baseResult, int result) {
		// The inherited handler sees every response first, so list loading keeps working; the
		// branch below handles only the delete request.
		super.onResult(baseResult, result);
		if (baseResult.getHttpRequest() == deleteRequest) {
			dismissDialog();
			if (result == 1) {
				showToastRes(R.string.network_exception_retry_later);
			} else if (result == 2) {
				showToastRes(R.string.network_timeout);
			} else {
				BaseResult br = (BaseResult) baseResult;
				if (br.requestSuccess()) {
					// 用户删除草稿成功后要同时更新草稿箱的显示 and 更新缓存
					removeSelectedDrafts();
				} else {
					showToast(br.getMessage());
				}
			}
		}
	}

	/**
	 * 描述：cancel 删除请求
	 **/
	private void cancelDeleteRequest() {
		if (deleteRequest != null) {
			deleteRequest.cancel();
			deleteRequest = null;
		}
	}

	private void removeSelectedDrafts() {
		User_drafts_list_qryResult result = ((User_drafts_list_qryResult) pageResult);
		// A removal shifts later items down one place, so i steps back to recheck the same index.
		// Example: flags [F,T,T,F] remove index 1, then index 1 again, leaving [F,F].
		for (int i = 0; i < result.size(); ++i) {
			UserDrafts draft = result.userDraftsList.get(i);
			if (draft.mSelectDelete) {
				result.userDraftsList.remove(draft);
				i--;
			}
		}
		// An emptied list hides the right nav button and triggers a reload from the top.
		if (result.size() <= 0) {
			((BaseTitleActivity) activity).setRightNavVisible(false);
			scrollToTopAndRefresh();
		}
		draftsAdapter.notifyDataSetChanged();
		// The trimmed list replaces the per-user cache, so a later registerReceiver4 does not
		// bring the deleted drafts back.
		CacheForEverHelper.cacheMyDrafts(result, UserSession.getInstance().getUserId());
	}

	/**
	 * Returns whether select mode was active, which onBackPressed uses to decide whether back was
	 * consumed. Leaving the mode clears every mSelectDelete flag in the adapter's data.
	 */
	public boolean exitSelectMode() {
		if (selectMode) {
			selectMode = false;
			if (draftsAdapter != null) {
				draftsAdapter.setEditMode(false);
				ArrayList<UserDrafts> drafts = draftsAdapter.getData();
				if (drafts != null) {
					for (UserDrafts item : drafts) {
						item.mSelectDelete = false;
					}
				}
			}
			((DraftBoxActivity) activity).setEditMode(false);
			return true;
		}
		return false;
	}

	@Override
	protected void showEmptyState(boolean isEmpty, boolean showNetError) {
		if (isEmpty) {
			// The icon is set only when inflateEmptyView returns true, and the whole branch is
			// skipped unless both empty views exist.
			boolean hasEmptyIcon = inflateEmptyView();
			if (emptyTextView != null && emptyView != null) {

				if (hasEmptyIcon) {
					Drawable d = activity.getResources().getDrawable(R.drawable.store_empty);
					int size = DensityUtils.dip2px(80.0F, activity);
					d.setBounds(0, 0, size, size);
					emptyTextView.setCompoundDrawables(null, d, null, null);
				}

				if (showNetError) {
					emptyTextView.setText(R.string.net_fail_tip);
				} else {
					emptyTextView.setText(R.string.draft_empty_tips);
				}

				recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				if (draftsAdapter != null) {
					// The adapter is emptied and the right nav hidden, so the empty view is the
					// only content shown.
					draftsAdapter.setData(null);
				}
				((BaseTitleActivity) activity).setRightNavVisible(false);
			}
		} else {
			// In the non-empty case the list is shown again, and the empty view is hidden only if
			// it was ever inflated.
			recyclerView.setVisibility(View.VISIBLE);

			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

}
