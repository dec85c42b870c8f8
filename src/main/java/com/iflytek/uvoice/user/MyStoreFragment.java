/*
 * Drives the favorites list, a paged and per-user cached list of favorited works that can be
 * played inline, opened, browsed by tag and removed in batches. Loading follows this path: the
 * cache seeds pageResult, refreshes are written to the cache, load-more pages are filtered and
 * appended, and setLoadingState filters again and feeds the adapter. The fragment is also the
 * adapter's item listener and redraws rows on player events. Deletion reads the mSelectDelete
 * flags, asks for confirmation, sends a remove request and, on success, drops the flagged rows and
 * re-caches the list. Returning from a work page where the favorite was undone removes that single
 * row the same way.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.UserFavorites;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BasePagePostResult;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.PagedRequest;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.FeatureHelper;
import com.iflytek.uvoice.http.request.user.UserFavoritesQryListRequest;
import com.iflytek.uvoice.http.request.user.UserFavoritesRemoveRequest;
import com.iflytek.uvoice.http.result.user.User_favorites_qry_listResult;
import com.iflytek.uvoice.res.BaseRefreshListPage;
import com.iflytek.uvoice.res.CategoryDetailActivity;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.iflytek.uvoice.user.adapter.MyStoreAdapter;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 * 描述：我的收藏 UI control
 **/
public class MyStoreFragment extends BaseRefreshListPage implements MyStoreAdapter.ItemListener {

	/**
	 * 编辑我的收藏列表的管理
	 */
	private MyStoreAdapter storeAdapter;
	// 保存当前的收藏
	private UserFavorites selectedFavorite;
	/**
	 * Work ids of the flagged favorites, rebuilt by confirmDelete for each delete.
	 */
	private ArrayList<String> selectedIds;
	private UserFavoritesRemoveRequest deleteRequest;
	/**
	 * True from the first press of toggleSelectMode until exitSelectMode; while it is true, back
	 * presses only leave this mode.
	 */
	private boolean selectMode;

	public MyStoreFragment(AnimationActivity activity) {
		super(activity);
	}

	@Override
	public void registerReceiver4() {
		// 读取我的收藏缓存
		pageResult = CacheForEverHelper.getMyStore(UserSession.getInstance().getUserId());
	}

	@Override
	public void setLoadingState(boolean isLoadMoreSucc) {

		// 再次过滤结果数据
		if (pageResult != null) {
			((User_favorites_qry_listResult) pageResult).filt();
		}
		// try to show data
		if (pageResult != null && pageResult.size() > 0) {
			ArrayList<UserFavorites> favoritesList = ((User_favorites_qry_listResult) pageResult).favoritesList;
			if (storeAdapter == null) {
				// The fragment registers itself as the item listener when the adapter is first
				// created; later loads only swap the data.
				storeAdapter = new MyStoreAdapter(activity, favoritesList);
				storeAdapter.setItemListener(this);
				recyclerView.setAdapter(storeAdapter);
			} else {
				storeAdapter.setData(favoritesList);
			}
			((BaseTitleActivity) activity).setRightNavVisible(true);
		}
		if (isLoadMoreSucc) {
			// Resets the new-favorites counter only on a successful load.
			FeatureHelper.getInstance().newFavoritesCount = 0;
		}
	}

	@Override
	public void showRefreshData(BasePagePostResult bepResult) {
		if (bepResult != null && bepResult instanceof User_favorites_qry_listResult) {
			CacheForEverHelper.cacheMyStore((User_favorites_qry_listResult) bepResult, UserSession.getInstance().getUserId());
		}
	}

	@Override
	public void appendLoadMoreData(BasePagePostResult bepResult) {
		if (bepResult != null
				&& bepResult instanceof User_favorites_qry_listResult) {
			// 增加收藏的数据
			User_favorites_qry_listResult qryResult = (User_favorites_qry_listResult) bepResult;
			// Each new page is filtered before it is added. mCurIndex records the request's page
			// index, or 0 if that reference is gone, so the next load-more asks for the page after
			// it.
			qryResult.filt();
			((User_favorites_qry_listResult) pageResult)
					.addList(qryResult.favoritesList);
			((User_favorites_qry_listResult) pageResult).mCurIndex = loadMoreRequest != null ? loadMoreRequest.pageIndex
					: 0;
		}

	}

	@Override
	public PagedRequest createLoadMoreRequest() {
		// Example: with mCurIndex 2 this requests page 3 with 20 items; the other three arguments
		// match the refresh request.
		return new UserFavoritesQryListRequest(
				this,
				((User_favorites_qry_listResult) pageResult).mCurIndex + 1,
				20,
				1,
				1,
				1);
	}

	@Override
	public PagedRequest createRefreshRequest() {
		// Refresh restarts at page 0 with the same page size and flags.
		return new UserFavoritesQryListRequest(
				this,
				0,
				20,
				1,
				1,
				1);
	}

	@Override
	public CharSequence getTitle() {
		return UVoiceApplication.getInstance().getString(R.string.minetab_store);
	}

	@Override
	public void onActivityResultHandled(int requestCode, int resultCode,
			Intent data) {

		// Request code 1 is the work page opened by onItemClick, and code 2 is the tag page opened
		// by onTagClick.
		if (requestCode == 1 && resultCode == AnimationActivity.RESULT_OK) {
			if (data != null && selectedFavorite != null) {
				// Defaults to -1 when the extra is missing, so only an explicit 0 removes the row;
				// any other value leaves the list as it is.
				int zanFlag = data.getIntExtra("stored", -1);
				if (zanFlag == 0) { // 从作品详情页返回，取消了收藏，则删除该作品
					// Flagging the remembered favorite lets removeSelectedFavorites drop it with
					// the same loop and cache update as a batch delete, without sending a request
					// from here.
					selectedFavorite.mSelectDelete = true;
					removeSelectedFavorites();
				}
			}
		} else if (requestCode == 2 && resultCode == AnimationActivity.RESULT_OK) {
			// 从标签页返回后刷新
			scrollToTopAndRefresh();
		}
	}

	@Override
	protected boolean onBackPressed() {
		if (exitSelectMode()) {
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void onCancel(DialogInterface dialog) {

		DialogCallback callback = (DialogCallback) dialog;
		if (callback.getDialogId() == 0) {
			cancelDeleteRequest();
		}
	}

	@Override
	public void onDialogClick(DialogCallback dialog, int which) {
		
	}

	@Override
	public void onItemClick(UserFavorites userFavorite, int index) {
		if (activity != null) {
			// Remembered so that a result under request code 1 knows which row to remove.
			selectedFavorite = userFavorite;
			Intent intent = new Intent(activity, WorksPlayActivity.class);
			intent.putExtra("works", userFavorite.works);
			intent.putExtra("from.key", 3);
			activity.startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onItemPlay(UserFavorites userFavorite, int index) {
		// Works with an empty audio url are skipped.
		if (userFavorite != null && StringUtils.isNotEmpty(userFavorite.works.audio_url)) {
			// The adapter's playing index and item are updated only when playUrl returns 1;
			// currentItem is the inherited current playable.
			if (playUrl(userFavorite.works.audio_url, index,
					0) == 1) {
				// 需要监听播放开始和暂停，更新当前播放的item
				if (storeAdapter != null) {
					storeAdapter.setPlayingIndex(index);
					storeAdapter.setPlayingItem(currentItem);
				}
			}
		}
	}
	
	@Override
	public void onTagClick(UserFavorites userFavorite, String tag, int index) {
		if (tag != null) {
			Intent intent = new Intent(activity, CategoryDetailActivity.class);
			// Only the tag name is filled in before the tag is passed to the category page.
			Tag t = new Tag();
			t.setTagName(tag);
			intent.putExtra("extra_tag", t);
			// A RESULT_OK return under code 2 refreshes this list from the top.
			activity.startActivityForResultWithAnim(intent, 2, R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	public void onItemSelect(UserFavorites userFavorite, int index) {
		if (userFavorite != null) {
			// The selection is stored on the item itself, where confirmDelete and
			// removeSelectedFavorites read it.
			userFavorite.mSelectDelete = !userFavorite.mSelectDelete;
			if (storeAdapter != null) {
				storeAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The first press stops any playback and enters select mode, and the second starts the delete
	 * confirmation. Nothing happens while pageResult is null or empty.
	 */
	public void toggleSelectMode() {
		if (pageResult != null && pageResult.size() > 0) {
			if (selectMode) {
				confirmDelete();
			} else {
				stopIfPlaying();
				selectMode = true;
				if (storeAdapter != null) {
					storeAdapter.setEditMode(true);
				}
				((MyStoreActivity) activity).setEditMode(true);
			}
		}
	}

	private void confirmDelete() {
		if (selectedIds == null) {
			selectedIds = new ArrayList<String>();
		} else {
			selectedIds.clear();
		}
		ArrayList<UserFavorites> favorites = ((User_favorites_qry_listResult) pageResult).favoritesList;
		for (UserFavorites item : favorites) {
			if (item.mSelectDelete) {
				// The remove request is keyed by each favorite's work id.
				selectedIds.add(item.works.getWorksId());
			}
		}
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
			// With nothing flagged, a toast is shown and select mode stays on.
			showToastRes(R.string.select_deletestore);
		}
	}

	private void deleteSelected() {
		cancelDeleteRequest();
		deleteRequest = new UserFavoritesRemoveRequest(this, selectedIds);
		deleteRequest.start(activity);
		// The progress dialog is dismissed in onResult when the matching response arrives.
		showDialog(-1, true, 0);
	}

	/**
	 * 描述：处理播放状态发现改变后的数据显示
	 **/
	@Override
	protected void onPlayerStart() {
		super.onPlayerStart();
		// Each player event redraws the rows so their play state follows the player.
		if (storeAdapter != null) {
			storeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlayerStop() {
		super.onPlayerStop();
		if (storeAdapter != null) {
			// Stop and playback errors both clear the adapter's playing item before redrawing,
			// while start, buffering and pause keep it.
			storeAdapter.setPlayingItem((PlayableItem) null);
			storeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlaybackError() {
		super.onPlaybackError();
		if (storeAdapter != null) {
			storeAdapter.setPlayingItem((PlayableItem) null);
			storeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlayerBuffering() {
		super.onPlayerBuffering();
		if (storeAdapter != null) {
			storeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlayerPause() {
		super.onPlayerPause();
		if (storeAdapter != null) {
			storeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResult(BaseHttpResult baseResult, int result) {
		// The inherited handler processes every response first; only the delete request's response
		// is handled below.
		super.onResult(baseResult, result);
		if (baseResult.getHttpRequest() == deleteRequest) {
			dismissDialog();
			// Result 1 is a network failure and 2 a timeout; otherwise the server's success flag
			// decides.
			if (result == 1) {
				showToastRes(R.string.network_exception_retry_later);
			} else if (result == 2) {
				showToastRes(R.string.network_timeout);
			} else {
				BaseResult br = (BaseResult) baseResult;
				if (br.requestSuccess()) {
					// 用户删除收藏成功后要同时更新收藏列表的显示 and 更新缓存
					removeSelectedFavorites();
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

	private void removeSelectedFavorites() {
		User_favorites_qry_listResult result = ((User_favorites_qry_listResult) pageResult);
		// Stepping i back after a removal rechecks the item that slid into this index. Example:
		// flags [T,T] remove index 0 twice and end with an empty list.
		for (int i = 0; i < result.size(); ++i) {
			UserFavorites works = result.favoritesList.get(i);
			if (works.mSelectDelete) {
				result.favoritesList.remove(works);
				i--;
			}
		}
		// When nothing is left, the right nav is hidden and the list reloads from the top.
		if (result.size() <= 0) {
			((BaseTitleActivity) activity).setRightNavVisible(false);
			scrollToTopAndRefresh();
		}
		storeAdapter.notifyDataSetChanged();
		// The cache is rewritten so that removed favorites stay gone on the next cached load.
		CacheForEverHelper.cacheMyStore(result, UserSession.getInstance().getUserId());
	}

	/**
	 * Returns whether select mode was active, for onBackPressed. Only the adapter's and the
	 * activity's edit mode are switched off; the mSelectDelete flags on items are not touched
	 * here.
	 */
	public boolean exitSelectMode() {
		if (selectMode) {
			selectMode = false;
			if (storeAdapter != null) {
				storeAdapter.setEditMode(false);
			}
			((MyStoreActivity) activity).setEditMode(false);
			return true;
		}
		return false;
	}

	@Override
	protected void showEmptyState(boolean isEmpty, boolean showNetError) {
		if (isEmpty) {
			// The icon is set only when inflateEmptyView returns true, and nothing changes unless
			// both empty views exist.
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
					emptyTextView.setText(R.string.store_empty_tips);
				}

				recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				if (storeAdapter != null) {
					storeAdapter.setData((ArrayList<UserFavorites>) null);
				}
				((BaseTitleActivity) activity).setRightNavVisible(false);
			}
		} else {
			// In the non-empty case the list is shown, and the empty view is hidden only if it was
			// ever inflated.
			recyclerView.setVisibility(View.VISIBLE);

			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}
}
