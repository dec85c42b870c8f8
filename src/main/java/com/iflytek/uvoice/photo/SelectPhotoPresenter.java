/*
 * Drives a photo picker: it loads every device photo through PhotoQuery and shows them in the
 * fragment, then loads albums and groups the photos by parent folder name so the album popup can
 * swap the shown list. Selection state lives in selectedPhotos and is capped by params.maxCount.
 * currentIndex remembers which entry of shownPhotos was sent to the preview or edit screen, so
 * onPhotoCropped can update that photo later. confirmSelection crops each selected photo that is
 * not cropped yet, writes it as a JPEG and returns the paths as the activity result. loadAlbums
 * runs only after the photo list has arrived, because it reads allPhotos.
 */
package com.iflytek.uvoice.photo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;

import com.iflytek.common.util.ListUtils;
import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.iflytek.commonactivity.mvp.BasePresenter;
import com.iflytek.commonbizhelper.cropimage.BitmapUtil;
import com.iflytek.commonbizhelper.photosel.Photo;
import com.iflytek.commonbizhelper.photosel.PhotoAlbum;
import com.iflytek.commonbizhelper.photosel.PhotoQuery;
import com.iflytek.controlview.popupwindow.MenuItem;
import com.iflytek.controlview.popupwindow.MoreMenuPopupWindow;
import com.iflytek.rxjava.RxSchedulers;
import com.uvoice.peiyinsoftware.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPhotoPresenter extends BasePresenter<SelectPhotoListFragment>
    implements MoreMenuPopupWindow.OnMenuItemClickListener
{

    private SelectPhotoParams params;
    private List<Photo> allPhotos;
    /**
     * The list currently displayed: either allPhotos or one album's list from albumPhotos.
     * currentIndex indexes into this list.
     */
    private List<Photo> shownPhotos;
    private List<PhotoAlbum> albums;
    private MoreMenuPopupWindow albumPopup;
    /**
     * Keys are album titles, and they are matched against each photo's parent folder name.
     */
    private Map<String, List<Photo>> albumPhotos;/*图片按相册分组数据*/
    /**
     * Insertion order is kept, and it becomes the order of the returned paths.
     */
    private List<Photo> selectedPhotos = new ArrayList<>();

    private int currentIndex = 0;/*当前打开预览/打开编辑的index*/

    public SelectPhotoPresenter(Context context, SelectPhotoListFragment view, SelectPhotoParams params) {
        super(context, view);
        albumPhotos = new HashMap<>();
        this.params = params;
    }


    /**
     * 加载所有图片数据
     */
    public void loadAllPhotos() {
        Observable<List<Photo>> photos = PhotoQuery.queryPhotos(context);
        // A null observable is handled like a failed scan: the waiting dialog is closed and the
        // same toast is shown.
        if (photos != null) {
            addDisposable(photos.subscribe(new Consumer<List<Photo>>() {
                @Override
                public void accept(List<Photo> photos) throws Exception {
                    allPhotos = photos;
                    shownPhotos = allPhotos;
                    view.showPhotos("所有图片", shownPhotos);
                    view.dismissWaitingDialog();
                    /*加载相册*/
                    if (ListUtils.isNotEmpty(allPhotos)) {
                        // Albums are loaded only when at least one photo exists, because
                        // loadAlbums reads allPhotos at index 0 for the thumbnail.
                        loadAlbums();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    view.dismissWaitingDialog();
                    view.showToast("扫描失败，请稍后重试");
                }
            }));
        } else {
            view.dismissWaitingDialog();
            view.showToast("扫描失败，请稍后重试");
        }
    }

    /**
     * 加载相册分类
     */
    private void loadAlbums() {
        Observable<List<PhotoAlbum>> photoAlbum = PhotoQuery.queryAlbums(context);
        if (photoAlbum == null) {
            return;
        }
        addDisposable(photoAlbum.subscribe(new Consumer<List<PhotoAlbum>>()
        {
            @Override
            public void accept(List<PhotoAlbum> photoAlbums) throws Exception
            {
                // The received album list is changed in place: a synthetic entry with id "0",
                // titled like the full list, is put at position 0 and mapped to allPhotos, so the
                // popup's first item restores every photo.
                albums = photoAlbums;
                PhotoAlbum album = new PhotoAlbum();
                album.id = "0";
                album.title = "所有图片";
                album.count = allPhotos.size();
                album.thumbPath = ListUtils.get(allPhotos, 0).getShowPath();
                albums.add(0, album);
                albumPhotos.put(album.title, allPhotos);
                // The same list, now holding the synthetic entry, is passed on; its title is
                // already a key, so the containsKey check below keeps it mapped to allPhotos.
                groupPhotosByAlbum(photoAlbums);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The photos are already shown; only the album list stays empty.
            }
        }));
    }

    /**
     * 将所有图片按相册分组
     * @param albums 所有相册列表
     */
    private void groupPhotosByAlbum(List<PhotoAlbum> albums) {
        if (ListUtils.isNotEmpty(albums)) {
            for (PhotoAlbum album : albums) {
                if (!albumPhotos.containsKey(album.title)) {
                    albumPhotos.put(album.title, new ArrayList<Photo>());
                }
            }

            for (Photo photo : allPhotos) {
                File f = new File(photo.originalPath);
                // The folder name is the text after the last '/' of the parent path, e.g.
                // /sdcard/DCIM/Camera/a.jpg gives Camera; a photo whose folder matches no album
                // title joins no album list.
                String folderName = f.getParent().substring(f.getParent().lastIndexOf("/") + 1);
                List<Photo> photos = albumPhotos.get(folderName);
                if (photos != null) {
                    photos.add(photo);
                }
            }
        }
    }

    /**
     * 打开预览界面
     * @param index 当前预览图片对应的index
     */
    public void openPreview(int index, Photo currentPhoto) {
        // Stored so that onPhotoCropped can later find the opened photo in shownPhotos.
        currentIndex = index;
        Intent intent = new Intent(context, BaseTitleFragmentActivity.class);
        intent.putExtra("fragment_class_name", SelectPhotoPreviewFragment.class.getName());
        // The shared params object is updated and then put into the intent, so the preview
        // receives the current photo and how many are already selected.
        params.mCurSelectPhoto = currentPhoto;
        params.mSelectedCount = selectedPhotos.size();
        intent.putExtra("select_photo_params", params);
        view.startActivityForResult(intent, 10);
    }

    /**
     * 打开编辑界面
     * @param index 当前编辑图片的index
     */
    public void openEdit(int index, Photo currentPhoto) {
        // Same flow as openPreview, but it opens EditPhotoFragment, with the same request code 10.
        currentIndex = index;
        Intent intent = new Intent(context, BaseTitleFragmentActivity.class);
        intent.putExtra("fragment_class_name", EditPhotoFragment.class.getName());
        params.mCurSelectPhoto = currentPhoto;
        params.mSelectedCount = selectedPhotos.size();
        intent.putExtra("select_photo_params", params);
        view.startActivityForResult(intent, 10);
    }

    /**
     * 获取当前选中的图片在图片列表中的索引
     * @return currentIndex
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 图片裁剪完成
     */
    public void onPhotoCropped(SelectPhotoParams params) {
        // The photo is looked up by currentIndex in the current shownPhotos; only the crop path is
        // taken from the returned params. A cropped photo that was not selected becomes selected
        // and updates the confirm count.
        Photo photo = ListUtils.get(shownPhotos, currentIndex);
        photo.isCroped = true;
        photo.destCropPath = params.mCurSelectPhoto.destCropPath;
        if (!selectedPhotos.contains(photo)) {
            selectedPhotos.add(photo);
            photo.selected = true;
            view.updateConfirmText(selectedPhotos.size());
        }
    }

    /**
     * 显示相册分组弹窗
     */
    public void showAlbumPopup(View anchor) {
        if (ListUtils.isNotEmpty(albums)) {
            List<MenuItem> items = new ArrayList<>();
            for (PhotoAlbum album : albums) {
                items.add(new MenuItem(album.id, album.title, album.thumbPath, album.count));
            }
            // A new popup is built on every call from the current albums, and this presenter
            // receives its item clicks.
            albumPopup = MoreMenuPopupWindow.create(context, items, this);
            albumPopup.showAsDropDown(anchor);
            albumPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    view.resetAlbumIcon();
                }
            });
        }
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        if (albumPopup != null) {
            albumPopup.dismiss();
        }
        // Albums are matched by title, so a popup item must carry the same title used as a key in
        // albumPhotos; an unknown title only closes the popup.
        if (albumPhotos.containsKey(item.title)) {
            shownPhotos = albumPhotos.get(item.title);
            view.showPhotos(item.title, shownPhotos);
        }
    }

    /**
     * 切换图片选中状态，已达最大选择数量时返回false
     */
    public boolean toggleSelection(Photo photo) {
        // Deselecting always succeeds. For example, with maxCount 9 and nine photos selected,
        // picking a tenth shows the limit toast and returns false with nothing changed.
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
            photo.selected = false;
        } else {
            if (selectedPhotos.size() >= params.maxCount) {
                view.showToast(String.format(context.getString(R.string.select_photo_max_count_tip), params.maxCount));
                return false;
            }

            selectedPhotos.add(photo);
            photo.selected = true;
        }
        view.updateConfirmText(selectedPhotos.size());
        return true;
    }

    /**
     * 确认图片选择
     */
    public void confirmSelection() {
        if (ListUtils.isEmpty(selectedPhotos)) {
            view.showToast("请选择图片");
            return;
        }
        view.showWaitingDialog("请稍后", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        // paths is filled inside saveCroppedPhotos and read here only once it reports success.
        final ArrayList<String> paths = new ArrayList<>();
        addDisposable(saveCroppedPhotos(paths).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                view.dismissWaitingDialog();
                if (success) {
                    // The fragment may have lost its activity by the time saving finishes, so the
                    // result is set and the screen finished only when an activity is still there.
                    if (view.getActivity() != null) {
                        Intent data = new Intent();
                        data.putStringArrayListExtra("select_photo_result", paths);
                        view.getActivity().setResult(Activity.RESULT_OK, data);
                        view.getActivity().finish();
                    }
                } else {
                    view.showToastRes(R.string.edit_photo_failed);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.dismissWaitingDialog();
                view.showToastRes(R.string.edit_photo_failed);
            }
        }));
    }

    /**
     * 保存已选择的图片
     * @param paths 要返回的图片路径列表
     */
    private Observable<Boolean> saveCroppedPhotos(final ArrayList<String> paths) {
        Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> r) {
                try {
                    FileOutputStream out = null;
                    for (Photo photo : selectedPhotos) {
                        if (!photo.isCroped) { /*选图后未经过编辑处理，需要执行一次裁剪*/
                            // An uncropped photo is decoded at the target size from params,
                            // cropped to width by height, and written as a JPEG at quality 80 to a
                            // newly set destCropPath; an already cropped photo keeps its existing
                            // destCropPath.
                            Bitmap src = BitmapUtil.decodeBitmap(photo.originalPath, params.width, params.height);
                            Bitmap dest = BitmapUtil.cropBitmap(params.width, params.height, src);
                            photo.initDestCropPath();
                            out = new FileOutputStream(photo.destCropPath);
                            try {
                                dest.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                out.flush();
                            } finally {
                                out.close();
                            }
                        }
                        // Paths are added in selectedPhotos order, so the result list follows the
                        // order of selection.
                        paths.add(photo.destCropPath);
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    RxSchedulers.emitValue(r, false);
                }
                RxSchedulers.emitValue(r, true);
            }
        });

        observable = observable.compose(RxSchedulers.<Boolean>applyIoToMain());

        return observable;
    }
}
