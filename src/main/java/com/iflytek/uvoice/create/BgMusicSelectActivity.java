/*
 * Shows a ListView with two fixed rows, no background music and local music, followed by music
 * names. The names come first from the server request started in onContentReady. After a tap on
 * the local row they come from BgMusicPresenter's local scan instead, reported through this
 * controller's BgMusicView callbacks. Either source replaces musics and redraws through showRows.
 * Choosing finishes the activity with result -1 and an Intent carrying the chosen BgMusic and the
 * incoming category. An outstanding request is cancelled and the presenter released when the
 * controller is destroyed.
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
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Tag;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.create.presenter.BgMusicPresenter;
import com.iflytek.uvoice.create.view.BgMusicView;
import com.iflytek.uvoice.http.request.BgMusicListRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 * 背景音乐选择：第一行“无背景音乐”，第二行“本地音乐”（扫描本机音乐），其后是服务器的背景音乐。
 * 选中后以 bgmusic（无背景音乐时为空）和 category 交回。
 */
public class BgMusicSelectActivity extends BaseTitleActivity {

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected ActivityController createController() {
        return new MusicListController(this);
    }

    @Override
    protected void onRightNavClick() {
    }

    static class MusicListController extends ActivityController implements ResultCallback, BgMusicView {
        /**
         * Rows before the music entries; row positions map to musics by subtracting it, so row 4
         * is musics.get(2).
         */
        private static final int FIXED_ROWS = 2;
        private ListView listView;
        private ArrayAdapter<String> adapter;
        private final ArrayList<BgMusic> musics = new ArrayList<BgMusic>();
        private BgMusicListRequest request;
        private BgMusicPresenter localPresenter;

        MusicListController(AnimationActivity activity) {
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
                    if (position == 0) {
                        // Row 0 returns a null bgmusic, which the caller reads as no background
                        // music.
                        choose(null);
                    } else if (position == 1) {
                        // The local list arrives asynchronously through showLocalMusic or
                        // showBgMusicList on this controller.
                        localPresenter = new BgMusicPresenter(activity, MusicListController.this);
                        localPresenter.loadLocalMusic();
                    } else {
                        choose(musics.get(position - FIXED_ROWS));
                    }
                }
            });
            // Fills the two fixed rows at once, so positions 0 and 1 are valid before any list
            // arrives.
            showRows();
            return listView;
        }

        @Override
        protected void onContentReady() {
            Tag category = (Tag) activity.getIntent().getSerializableExtra("category");
            // The category's tag_name filters the query; with no category extra, null is passed.
            request = new BgMusicListRequest(0, 20, false, this, category != null ? category.tag_name : null);
            request.start(activity);
        }

        private void choose(BgMusic music) {
            Intent data = new Intent();
            data.putExtra("bgmusic", music);
            data.putExtra("category", activity.getIntent().getSerializableExtra("category"));
            // -1 is Activity.RESULT_OK.
            activity.setResult(-1, data);
            activity.finish();
        }

        private void showRows() {
            // The adapter is rebuilt from scratch so the fixed rows stay first and the later rows
            // stay aligned with musics.
            adapter.clear();
            adapter.add(activity.getString(R.string.create_bgmusic_none));
            adapter.add(activity.getString(R.string.create_bgmusic_local));
            for (BgMusic m : musics) {
                adapter.add(m.music_name);
            }
        }

        @Override
        public void onResult(BaseHttpResult result, int code) {
            // Cleared so onDestroyController does not cancel a request that has already finished.
            request = null;
            // On a failed call, the current rows are kept.
            if (code != 0) {
                showToastRes(R.string.network_exception_retry_later);
                return;
            }
            Bgmusics_qry_by_categResult res = (Bgmusics_qry_by_categResult) result;
            // An unsuccessful answer or a null list leaves the rows unchanged and shows no
            // message.
            if (res.requestSuccess() && res.bgmusics != null) {
                musics.clear();
                musics.addAll(res.bgmusics);
                showRows();
            }
        }

        @Override
        public void showBgMusic(BgMusic music) {
            choose(music);
        }

        @Override
        public void showBgMusicList(ArrayList<BgMusic> musicList) {
            // Both list callbacks go through showLocalMusic, so both get the same empty check.
            showLocalMusic(musicList);
        }

        @Override
        public void showLoading() {
            showLoadingDialog(-1, true, 0);
        }

        @Override
        public void showMessage(int errCode, String errMsg) {
            showToast(errMsg);
        }

        @Override
        public void showLocalMusic(ArrayList<BgMusic> musicList) {
            // A null or empty local scan only shows a toast and keeps the rows already shown.
            if (musicList == null || musicList.isEmpty()) {
                showToastRes(R.string.create_list_empty);
                return;
            }
            // Local music replaces the server list, so later taps index local items.
            musics.clear();
            musics.addAll(musicList);
            showRows();
        }

        @Override
        public void hideLoading() {
            dismissLoadingDialog();
        }

        @Override
        public void showErrorCode(int state) {
        }

        @Override
        public void showEmpty() {
            showToastRes(R.string.create_list_empty);
        }

        @Override
        public CharSequence getTitle() {
            return activity.getString(R.string.create_bgmusic_select_title);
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
            // request is non-null only while a server query is outstanding, because onResult
            // clears it.
            if (request != null) {
                request.cancel();
            }
            if (localPresenter != null) {
                localPresenter.release();
            }
        }
    }
}
