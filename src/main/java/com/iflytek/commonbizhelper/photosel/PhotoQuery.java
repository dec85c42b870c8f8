/*
 * Reads images from the device's external MediaStore, either grouped into albums or as a flat
 * photo list, each wrapped in a cold Observable whose query runs again on every subscription. Both
 * queries keep only images over 10000 bytes, order them by modification time newest first, close
 * the cursor, and pass one list to RxSchedulers.emitValue; that list is empty when the cursor is
 * null or has no rows. The Observable goes through RxSchedulers.applyIoToMain before it is
 * returned. A null context returns null instead, so callers must check.
 */
package com.iflytek.commonbizhelper.photosel;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.iflytek.common.util.FileUtil;
import com.iflytek.rxjava.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PhotoQuery
 */
public class PhotoQuery
{
	private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	/**
	 * Returns null for a null context; otherwise each subscription runs the grouped query again.
	 */
	public static Observable<List<PhotoAlbum>> queryAlbums(final Context context)
	{
		if (context == null)
		{
			return null;
		}

		Observable<List<PhotoAlbum>> source = Observable.create(new ObservableOnSubscribe<List<PhotoAlbum>>()
		{
			@Override
			public void subscribe(ObservableEmitter<List<PhotoAlbum>> e) throws Exception
			{
				// The loop reads by index, so this order matters: 0 is an image path, 1 and 2
				// identify the bucket, and 4 is the per-bucket row count.
				String[] IMAGE_PROJECTION = { /* 0 */ MediaStore.Images.ImageColumns.DATA,
						/* 1 */ MediaStore.Images.ImageColumns.BUCKET_ID,
						/* 2 */ MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
						/* 3 */ MediaStore.Images.ImageColumns.DATE_TAKEN,
						/* 4 */ " count(*) "
				};

				// The selection text closes the parenthesis the resolver puts around the WHERE
				// clause and appends GROUP BY bucket_id. One row then comes back per bucket, and
				// count(*) counts that bucket's images over 10000 bytes; a folder with 3 such
				// images gives one album whose count is 3.
				Cursor c = context.getContentResolver().query(IMAGE_URI, IMAGE_PROJECTION,
						MediaStore.Images.ImageColumns.SIZE + " >10000) " + " GROUP BY (bucket_id", null,
						MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC ");

				if (c != null && c.moveToFirst())
				{
					List<PhotoAlbum> list = new ArrayList<>();
					do
					{
						PhotoAlbum model = new PhotoAlbum();
						// thumbPath is whichever DATA value the database returns for the grouped
						// row.
						model.thumbPath = c.getString(0);
						model.id = c.getString(1);
						model.title = c.getString(2);
						model.count = c.getInt(4);

						list.add(model);

					} while (c.moveToNext());

					if (!c.isClosed())
					{
						c.close();
					}

					RxSchedulers.emitValue(e, list);
				}
				else
				{
					if (c != null)
					{
						c.close();
					}
					RxSchedulers.emitValue(e, new ArrayList<PhotoAlbum>());
				}
			}
		});

		return source.compose(RxSchedulers.applyIoToMain());
	}

	/**
	 * Lists single images. Rows whose file FileUtil reports as zero bytes or less are skipped, so
	 * the list can be shorter than the cursor.
	 */
	public static Observable<List<Photo>> queryPhotos(final Context context)
	{

		if (context == null)
		{
			return null;
		}

		Observable<List<Photo>> source = Observable.create(new ObservableOnSubscribe<List<Photo>>()
		{
			@Override
			public void subscribe(ObservableEmitter<List<Photo>> e) throws Exception
			{
				// Only indexes 0, 1 and 3 are read below; the loop depends on this order.
				String[] IMAGE_PROJECTION = { /* 0 */ MediaStore.Images.ImageColumns._ID,
						/* 1 */ MediaStore.Images.ImageColumns.DATA,
						/* 2 */ MediaStore.Images.ImageColumns.DATE_TAKEN,
						/* 3 */ MediaStore.Images.ImageColumns.DISPLAY_NAME,
						/* 4 */ MediaStore.Images.ImageColumns.SIZE
				};

				Cursor c = context.getContentResolver().query(IMAGE_URI, IMAGE_PROJECTION,
						MediaStore.Images.ImageColumns.SIZE + " >10000 ", null,
						MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");

				if (c != null && c.moveToFirst())
				{
					List<Photo> list = new ArrayList<>();
					do
					{
						Photo model = new Photo();
						model.id = c.getInt(0);
						model.title = c.getString(3);
						model.originalPath = c.getString(1);

						if (FileUtil.getFileSize(model.originalPath) > 0)
						{
							list.add(model);
						}
					} while (c.moveToNext());

					if (!c.isClosed())
					{
						c.close();
					}

					RxSchedulers.emitValue(e, list);
				}
				else
				{
					if (c != null)
					{
						c.close();
					}
					RxSchedulers.emitValue(e, new ArrayList<Photo>());
				}
			}
		});

		return source.compose(RxSchedulers.applyIoToMain());
	}

}
