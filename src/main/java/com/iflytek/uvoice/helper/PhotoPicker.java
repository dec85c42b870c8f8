/*
 * Lets an Activity pick an image from the gallery, save it as a JPEG and open TouchClipImgActivity
 * to crop it, then passes the decoded crop result to a ResultCallback. pickImage, or cropImage
 * when no picking is needed, stores the Activity, paths, crop tag and size on the instance. The
 * host Activity must forward its onActivityResult here, and that method moves the flow forward by
 * request code. After picking, the image is written to outputPath and clipped into sourcePath;
 * when clipping returns, the sourcePath file held in tempFile is decoded and passed on, so one
 * instance must receive both the launch and the result calls.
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

import com.iflytek.commonbizhelper.cropimage.TouchClipImgActivity;
import com.iflytek.common.localring.internal.SdkVersionHelper;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.videocreate.Poi_data;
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
 * 从图库选取图片并启动裁剪界面的helper
 */
public class PhotoPicker
{

	/**
	 * Request code for the gallery intent. 502 is the code passed to startClip and matched when
	 * the crop finishes.
	 */
	private static final int SELECT_PIC = 503; // 从图库选择图像的请求码

	// 待裁剪的图片路径（选图后写入此处）
	private String outputPath = null;
	// 裁剪结果的文件路径
	private String sourcePath = null;
	
	// 裁剪结果文件
	private File tempFile = null;

	// 裁剪尺寸信息
	private Poi_data.Poi poi;

	/**
	 * Passed through unchanged to TouchClipImgActivity.startClip.
	 */
	private String cropTag;
	
	// 执行回调的activity的引用
	private Activity activity;
	
	// 结果回调
	private ResultCallback callback;

	public interface ResultCallback
	{
		/**
		 * bitmap is decoded from the crop result file; path is outputPath (the picked image) and
		 * inputPath is sourcePath (the crop result).
		 */
		public void onImageReady(Bitmap bitmap, String path, String inputPath);
	}

	public PhotoPicker(ResultCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * Returns silently when there is no Activity or no target path. Sizes of zero or less in p are
	 * replaced in place with 594 by 339, so the caller's Poi object is changed. If starting the
	 * picker throws, a toast reports it.
	 */
	public void pickImage(Activity activity, String cropTag, Poi_data.Poi p, String path)
	{
		if (activity == null || StringUtils.isEmpty(path))
		{
			return;
		}
		
		this.activity = activity;
		sourcePath = path;
		this.cropTag = cropTag;
		poi = p;
		
		// 未指定尺寸时使用默认值
		if (poi.width <= 0)
			poi.width = 594;
		if (poi.height <= 0)
			poi.height = 339;

			try
			{
				activity.startActivityForResult(createPickIntent(), SELECT_PIC);
			}
			catch (Exception e)
			{
				showError(R.string.cant_open_DCIM);
			}
	}
	
	private Intent createPickIntent(){
		Intent intent;
		// tempFile is set here, before the picker opens; onActivityResult rejects every result
		// while it is still null.
		tempFile = new File(sourcePath);
		// Older API levels pick straight from the external image store; newer ones use a
		// GET_CONTENT chooser filtered to images.
		if (!SdkVersionHelper.isNewApi())
		{
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		else
		{
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
		}
		return intent;
	}

	/**
	 * 裁剪图像，只负责启动裁剪，裁剪后的结果经onActivityResult交给ResultCallback
	 * 
	 * @param activity
	 *            执行回调的面板
	 * @param p
	 *            裁剪尺寸信息
	 * @param outputPath
	 *            待裁剪的图片路径，文件须存在且非空
	 * @param inputPath
	 *            裁剪结果的文件路径
	 */
	public void cropImage(Activity activity, String cropTag, Poi_data.Poi p, String outputPath, String inputPath)
	{
		if (activity == null || StringUtils.isEmpty(outputPath) || StringUtils.isEmpty(inputPath))
		{
			return;
		}
		
		this.activity = activity;
		this.outputPath = outputPath;
		this.sourcePath = inputPath;
		
		// 文件校验
		File file = new File(this.outputPath);
		// A missing or empty source file makes this return with no toast and no crop started,
		// although activity and both paths have already been overwritten.
		if (!file.exists() || file.length() <= 0)
		{
			return;
		}

		tempFile = new File(sourcePath);
		// 未指定尺寸时使用默认值
		if (p.width <= 0)
			p.width = 594;
		if (p.height <= 0)
			p.height = 339;
		
		// p goes straight to the clip screen and is not kept in the poi field; the result comes
		// back through onActivityResult with code 502.
		TouchClipImgActivity.startClip(this.activity, cropTag, p, outputPath, inputPath, 502);
	}
	
	private void showError(int errorId)
	{
		if (activity != null)
		{
			Toast.makeText(activity.getApplicationContext(), errorId, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 需要在调用activity中的onActivityResult中调用此方法
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The 501 branch clips sourcePath onto itself using the stored poi.
		if (resultCode == Activity.RESULT_OK && requestCode == 501)
		{
			// 检测临时文件
			if (tempFile == null)
			{
				showError(R.string.start_crop_failed);
				return;
			}

			TouchClipImgActivity.startClip(activity, cropTag, poi, sourcePath, sourcePath, 502);
		}
		else if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PIC)
		{
			// 检测临时文件
			if (tempFile == null)
			{
				showError(R.string.start_crop_failed);
				return;
			}
			// A null Intent ends the flow silently, with no toast.
			if (data == null)
			{
				return;
			}
			
			// 将选中的图片保存到outputPath后启动裁剪
			Bitmap originalBitmap;

			// Both branches decode, save and start clipping in the same way.
			if (!SdkVersionHelper.isNewApi())
			{
				try
				{
					originalBitmap = decodeBitmap(data.getData());
					if (originalBitmap == null)
					{
						return;
					}

					// 检测输出是否正常
					if (StringUtils.isEmpty(outputPath))
					{
						// With no output path set, a timestamped name in the crop directory is
						// generated and kept in outputPath, so the later 502 result reports it.
						outputPath = StorageDirs.getInstance().getCropDir() + generateFileName();
					}

					File file = new File(outputPath);
					FileOutputStream foutput = new FileOutputStream(file);
					try
					{
						if (originalBitmap != null)
						{
							// Saved at JPEG quality 100. The bitmap is recycled right away because
							// the clip screen reads only the file.
							originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput);
							originalBitmap.recycle();
						}
					}
					finally
					{
						// Closed in finally so the stream is released even when compress throws;
						// the outer catch then shows the failure toast.
						foutput.close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					showError(R.string.start_crop_failed);
					return;
				}
				TouchClipImgActivity.startClip(activity, cropTag, poi, outputPath, sourcePath, 502);
			}
			else
			{
				try
				{
					originalBitmap = decodeBitmap(data.getData());
					if (originalBitmap == null)
					{
						return;
					}

					// 检测输出是否正常
					if (StringUtils.isEmpty(outputPath))
					{
						outputPath = StorageDirs.getInstance().getCropDir() + generateFileName();
					}

					File file = new File(outputPath);
					FileOutputStream foutput = new FileOutputStream(file);
					try
					{
						if (originalBitmap != null)
						{
							originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput);
							originalBitmap.recycle();
						}
					}
					finally
					{
						foutput.close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					showError(R.string.start_crop_failed);
					return;
				}
				TouchClipImgActivity.startClip(activity, cropTag, poi, outputPath, sourcePath, 502);
			}
		}
		else if (resultCode == Activity.RESULT_OK && requestCode == 502)
		{
			// 检测临时文件
			if (tempFile == null)
			{
				showError(R.string.start_crop_failed);
				return;
			}

			// 根据tempFile指定的文件来解码出bitmap
			Bitmap bitmap = decodeBitmap(Uri.fromFile(tempFile));
			// When decoding fails, the callback is not called.
			if (bitmap != null && callback != null)
			{
				callback.onImageReady(bitmap, outputPath, sourcePath);
			}
		}
	}

	/**
	 * Builds "IMG_" followed by yyyyMMdd_HHmmss in the default locale, then ".jpg". Two calls
	 * within the same second give the same name.
	 */
	private String generateFileName()
	{	        
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", java.util.Locale.getDefault());
		return dateFormat.format(date) + ".jpg";
	}
	
	// 从uri解码图片，内存不足时降采样重新解码
	private Bitmap decodeBitmap(Uri uri)
	{
		// Needs activity to be set; pickImage and cropImage set it before any result can arrive.
		ContentResolver resolver = activity.getContentResolver();
		Bitmap bitmap;
		InputStream is = null;
		try
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inPurgeable = true;
			opts.inInputShareable = true;

			is = resolver.openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			if (is != null)
			{
				try
				{
					is.close();
					is = null;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();

			if (is != null)
			{
				try
				{
					is.close();
					is = null;
				}
				catch (IOException e2)
				{
					e2.printStackTrace();
				}
			}
			// A missing file returns null here, before the toast at the end, so the user sees no
			// message.
			return null;
		}
		catch (OutOfMemoryError e)
		{
			// When memory runs out, the stream is reopened and decoded again with inSampleSize 4,
			// a quarter of the width and height: a 4000x3000 image becomes 1000x750, about 1/16 of
			// the pixels.
			bitmap = null;
			try
			{
				if (is != null)
				{
					FileUtil.close(is);
					is = resolver.openInputStream(uri);
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inSampleSize = 4;
				bitmap = BitmapFactory.decodeStream(is, null, opts);
			}
			catch (FileNotFoundException e1)
			{
				e1.printStackTrace();
				bitmap = null;

			}
			catch (OutOfMemoryError e1)
			{
				// A second out-of-memory failure shows the error toast and gives up.
				showError(R.string.get_pic_failed);
				return null;
			}
			finally
			{
				if (is != null)
				{
					try
					{
						is.close();
						is = null;
					}
					catch (IOException e2)
					{
						e2.printStackTrace();
					}
				}
			}
		}
		finally
		{
			// Closes the stream if it is still open; setting is to null after each earlier close
			// keeps it from being closed twice.
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
			
		// Reached after a decode that returned null or a failed reopen, and both show the toast.
		if (bitmap == null)
		{
			showError(R.string.get_pic_failed);
			return null;
		}
		
		return bitmap;
	}

}
