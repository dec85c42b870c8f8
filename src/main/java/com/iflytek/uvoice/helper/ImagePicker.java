/*
 * Lets an Activity pick an image from the device gallery, save a JPEG copy, hand that copy to
 * CropImageActivity for cropping and get the cropped bitmap back through CropCallback. pickImage
 * launches the picker, and the host must forward its onActivityResult to handleResult. On the pick
 * result, handleResult writes the chosen image as a JPEG to outputPath and starts the crop into
 * filePath; on the crop result, it decodes filePath and calls the callback. cropImage enters the
 * same flow at the crop step with an existing file. The activity, paths, crop size and tempFile
 * stay in fields between calls, so one instance serves one pick-and-crop sequence at a time.
 */
package com.iflytek.uvoice.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.iflytek.common.localring.internal.DeviceCompat;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.cropimage.CropImageActivity;
import com.uvoice.peiyinsoftware.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 
 * 选择系统图片
 * 
 */
public class ImagePicker {

	/**
	 * Request codes that handleResult matches against; PICK_IMAGE labels the picker launch and
	 * GET_CROP_IMAGE labels every crop launch made here.
	 */
	private static final int CROP_IMAGE = 501;
	private static final int PICK_IMAGE = 503;
	private static final int GET_CROP_IMAGE = 502;

	private Activity activity;

	private CropCallback callback;

	/**
	 * Crop size used when pickImage is given a non-positive width or height; cropImage falls back
	 * to the same numbers itself.
	 */
	private int cropWidth = 594;
	private int cropHeight = 339;

	private String filePath;
	private String outputPath;
	/**
	 * File at filePath, set when a pick or crop starts; handleResult treats null as no flow
	 * started and shows the crop-failed toast.
	 */
	private File tempFile = null;

	public interface CropCallback {
		void onImageReady(Bitmap bitmap, String outputPath, String showPath);
	}

	public ImagePicker(CropCallback callback) {
		this.callback = callback;
	}

	public void pickImage(Activity activity, int cropWidth, int cropHeight,
			String filePath) {

		// Without an activity or a destination path, nothing is stored and no picker opens.
		if (activity == null || StringUtils.isEmpty(filePath)) {
			return;
		}

		this.activity = activity;
		this.filePath = filePath;

		// Non-positive sizes keep the previous values, which start at 594 by 339.
		if (cropWidth > 0) {
			this.cropWidth = cropWidth;
		}
		if (cropHeight > 0) {
			this.cropHeight = cropHeight;
		}

		// If no app can handle the intent, a toast is shown instead of the exception propagating.
		try {
			activity.startActivityForResult(createPickIntent(), PICK_IMAGE);
		} catch (Exception e) {
			showToast(R.string.cant_open_DCIM);
			return;
		}
	}

	/**
	 * 创建打开系统选择图片Intent，在onActivityResult中处理回调参数
	 * 
	 * @return Intent
	 */
	private Intent createPickIntent() {
		// Set before launching so the tempFile null check in handleResult passes for this flow.
		tempFile = new File(filePath);
		Intent pickIntent;
		if (!DeviceCompat.useGetContent()) {
			pickIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}else {
			pickIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
			pickIntent.setType("image/*");
		}

		return pickIntent;
	}

	/**
	 * 调用裁剪页面，在onActivityResult中处理回调裁剪图片路径
	 * 
	 * @param activity
	 *            调用的Activity对象
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 * @param output
	 *            待裁剪的图片路径
	 * @param filePath
	 *            裁剪后图片保存路径
	 */
	public void cropImage(Activity activity, int width, int height,
			String output, String filePath) {

		if (activity == null || StringUtils.isEmpty(output) || StringUtils.isEmpty(filePath)) {
			return;
		}

		this.activity = activity;
		this.outputPath = output;
		this.filePath = filePath;

		File file = new File(this.outputPath);
		// A missing or zero-length source aborts silently, after the fields above were already
		// updated.
		if (file.exists() == false || file.length() <= 0) {
			return;
		}

		tempFile = new File(this.filePath);
		if (width <= 0) {
			width = 594;
		}

		if (height <= 0) {
			height = 339;
		}

		// Crops output into filePath; the result returns to handleResult as GET_CROP_IMAGE.
		CropImageActivity.startCrop(this.activity, width, height, output,
				filePath, GET_CROP_IMAGE);
		return;
	}

	private final void showToast(int resId) {
		if (activity != null) {
			Toast.makeText(activity.getApplicationContext(), resId,
					Toast.LENGTH_LONG).show();
		}
	}

	public void handleResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == CROP_IMAGE) {

			if (tempFile == null) {
				showToast(R.string.start_crop_failed);
				return;
			}

			CropImageActivity.startCrop(activity, cropWidth, cropHeight,
					filePath, filePath, GET_CROP_IMAGE);

		} else if (requestCode == PICK_IMAGE) {

			if (tempFile == null) {
				showToast(R.string.start_crop_failed);
				return;
			}

			if (data == null) {
				return;
			}

			// Both branches decode data.getData() through the ContentResolver, write it as JPEG
			// quality 100 to outputPath and crop that copy into filePath, so CropImageActivity
			// receives a file path rather than the content Uri.
			if (!DeviceCompat.useGetContent()) {
				try {
					Bitmap resizeBmp = decodeBitmap(data.getData());
					if (resizeBmp == null) {
						return;
					}
					// A timestamped name in the crop directory is generated only when no path is
					// set yet; once set, it is reused, so later picks overwrite the same file.
					if (StringUtils.isEmpty(outputPath)) {
						outputPath = StorageDirs.getInstance().getCropDir()
								+ createOutputFileName();
					}
					File outputFile = new File(outputPath);
					FileOutputStream outStream = new FileOutputStream(
							outputFile);
					resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100,
							outStream);
					outStream.close();
					resizeBmp.recycle();
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.start_crop_failed);
					return;
				}

				CropImageActivity.startCrop(activity, cropWidth, cropHeight,
						outputPath, filePath, GET_CROP_IMAGE);
			} else {
				try {
					Bitmap resizeBmp = decodeBitmap(data.getData());
					if (resizeBmp == null) {
						return;
					}
					if (StringUtils.isEmpty(outputPath)) {
						outputPath = StorageDirs.getInstance().getCropDir()
								+ createOutputFileName();
					}
					File outputFile = new File(outputPath);
					FileOutputStream outStream = new FileOutputStream(
							outputFile);
					resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100,
							outStream);
					outStream.close();
					resizeBmp.recycle();
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.start_crop_failed);
					return;
				}
				CropImageActivity.startCrop(activity, cropWidth, cropHeight,
						outputPath, filePath, GET_CROP_IMAGE);
			}
		} else if (requestCode == GET_CROP_IMAGE) {
			if (tempFile == null) {
				showToast(R.string.start_crop_failed);
				return;
			}

			// Reads the cropped image back from filePath; the callback is skipped if decoding
			// fails or no callback was given.
			Bitmap resizeBmp = decodeBitmap(Uri.fromFile(tempFile));
			if (resizeBmp != null && callback != null) {
				callback.onImageReady(resizeBmp, this.outputPath, filePath);
			}
		}
	}

	/**
	 * Formats the current time as the literal IMG, an underscore, yyyyMMdd_HHmmss and .jpg, in the
	 * default locale.
	 */
	private String createOutputFileName() {
		long time = System.currentTimeMillis();
		Date date = new Date(time);

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Needs activity set, since the ContentResolver comes from it; returns null and shows a toast
	 * when nothing could be decoded.
	 */
	private Bitmap decodeBitmap(Uri uri) {
		Bitmap resizeBmp = null;
		InputStream is = null;
		ContentResolver resolver = activity.getContentResolver();

		try {

			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// 不缩放
			option.inPurgeable = true;
			option.inInputShareable = true;

			is = resolver.openInputStream(uri);
			// The first attempt decodes at full size with four bytes per pixel.
			resizeBmp = BitmapFactory.decodeStream(is, null, option);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			// 内存不足时按1/4采样重新读取
			try {
				// The first stream was consumed by the failed decode, so it is closed and a fresh
				// one is opened.
				FileUtil.close(is);
				is = null;
				is = resolver.openInputStream(uri);

				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inPreferredConfig = Bitmap.Config.ARGB_8888;
				option.inPurgeable = true;
				option.inInputShareable = true;
				// inSampleSize 4 keeps every fourth pixel in each direction, so a 4000x3000 image
				// decodes as 1000x750, one sixteenth of the memory.
				option.inSampleSize = 4;
				resizeBmp = BitmapFactory.decodeStream(is, null, option);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (OutOfMemoryError e1) {
				showToast(R.string.get_pic_failed);
				return null;
			} finally {
				// is is nulled after closing so the outer finally does not close it a second time.
				if (is != null) {
					try {
						is.close();
						is = null;
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

		} finally {
			try {
				if (null != is) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (resizeBmp == null) {
			showToast(R.string.get_pic_failed);
			return null;
		}

		return resizeBmp;
	}
}
