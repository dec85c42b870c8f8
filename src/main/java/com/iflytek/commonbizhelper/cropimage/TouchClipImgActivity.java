/*
 * Lets the user place an image under a mask and saves the clipped region, using a serializable Poi
 * record for the clip settings. onCreate checks the extras, builds the clip view's parameters,
 * shows the mask at once, and decodes the image on a worker thread. The handler then passes the
 * image with its EXIF data to the view. Confirming takes the clip from the view, writes it on
 * another thread at full quality, sets the result, and finishes.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.iflytek.common.system.ScreenSize;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.commonbizhelper.R;
import com.iflytek.domain.bean.videocreate.Poi_data;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Poi：图片裁剪
 */
public class TouchClipImgActivity extends Activity implements View.OnClickListener {
	// 抠图图片
	private TouchClipView clipView;
	private View backButton;
	private View confirmButton;

	private Uri inputUri;

	// 遮罩图片
	private String maskPath;
	// 待裁剪图片
	private String clipPath;
	// poi数据
	private Poi_data.Poi poiData;

	private String inputPath;
	private String outputPath;
	private ContentResolver resolver;
	/**
	 * Kept in a field so that onDestroy can recycle it after the save thread has used it.
	 */
	private Bitmap clipBitmap;
	private int screenWidth;
	private int screenHeight;

	private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;

	/**
	 * Created while the activity is constructed on the main thread, so it runs on that thread's
	 * looper.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bitmap bmp = (Bitmap) msg.obj;
				ExifInterface exif = null;
				try {
					// The exif value stays null when clipPath cannot be read, and the view still
					// receives the bitmap.
					exif = new ExifInterface(clipPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bmp != null) {
					clipView.setImage(bmp, exif);
				} else {
					// A decode failure ends the activity with no result, so the caller gets
					// RESULT_CANCELED.
					Toast.makeText(getApplicationContext(), "裁剪失败，请重试", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * The image path goes out as both "clip_img_path" and "input"; the Poi travels as a
	 * Serializable extra.
	 */
	public static void startClip(Activity context, String maskPath, Poi_data.Poi poi, String clip_img_path, String save_path, int requestCode) {
		Intent intent = new Intent(context, TouchClipImgActivity.class);
		intent.putExtra("mask_img_path", maskPath);
		intent.putExtra("clip_img_path", clip_img_path);
		intent.putExtra("clip_poi_data", poi);
		//原图片的地址
		intent.putExtra("input", clip_img_path);
		//要输出图片的地址
		intent.putExtra("output", save_path);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		context.startActivityForResult(intent,requestCode);//裁剪图片
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_clip_img);

		Intent intent = getIntent();
		if (intent != null) {
			maskPath = intent.getStringExtra("mask_img_path");
			clipPath = intent.getStringExtra("clip_img_path");
			poiData = (Poi_data.Poi) intent.getSerializableExtra("clip_poi_data");
			inputPath = intent.getStringExtra("input");
			outputPath = intent.getStringExtra("output");
			if(outputPath != null) {
				String format = intent.getStringExtra("outputFormat");
				//输出图片格式
				if(format != null)
					outputFormat = Bitmap.CompressFormat.valueOf(format);
			}

			// 从外部进行裁剪的输入图片地址
			inputUri = intent.getData();
		}

		// All three values are required; the activity finishes before any view is bound, and
		// onDestroy guards against the null clipView.
		if (StringUtils.isEmpty(maskPath) || StringUtils.isEmpty(clipPath) || poiData == null) {
			Toast.makeText(getApplicationContext(), "剪裁参数错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		backButton = findViewById(R.id.title_goback);
		confirmButton = findViewById(R.id.right_btn);
		clipView = (TouchClipView) findViewById(R.id.corp_iamge);
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		resolver = this.getContentResolver();
		screenWidth = ScreenSize.getScreenSize(this).width;
		screenHeight = ScreenSize.getScreenSize(this).height;
		// The parameters use the full screen size and are set before the mask and the image
		// arrive.
		clipView.setParams(new TouchClipView.ClipParams(screenWidth, screenHeight, poiData, true));
		showMask();
		loadClipImage();
	}

	private void showMask() {
		// 显示遮罩
		File localFileDir = new File(maskPath);
		// A missing mask file leaves the view without a mask; a file that cannot be decoded passes
		// null to setMask.
		if (localFileDir.exists()) {
			Bitmap bmp2 = BitmapFactory.decodeFile(maskPath);
			clipView.setMask(bmp2);
		}
	}

	private void loadClipImage() {
		// 显示待裁剪图片
		File localFile = new File(clipPath);
		// A missing image is only logged, and the activity stays open without an image.
		if (localFile.exists()) {
			new Thread(new Runnable() {
				public void run() {
					// The decode bounds are the screen width in both directions.
					final Bitmap bmp = BitmapUtil.decodeSampledBitmap(clipPath, screenWidth, screenWidth);
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = bmp;
					handler.sendMessage(msg);
				}
			}).start();
		} else {
			LogUtil.error("cyli8", "待裁剪图片不存在");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == confirmButton) {
			saveClip();
		}
	}

	private void saveClip() {
		clipBitmap = clipView.getClip();
		// A null or recycled clip shows a toast and finishes with no result.
		if(clipBitmap != null && !clipBitmap.isRecycled()) {
			new Thread(new Runnable() {
				public void run() {
					// With a null output path the thread ends, nothing is saved, and the activity
					// stays open.
					if (outputPath != null) {
						OutputStream outputStream = null;
						boolean saved = false;
						try {
							Uri saveUri = Uri.fromFile(new File(outputPath));
							outputStream = resolver.openOutputStream(saveUri);
							if (outputStream != null)
								saved = clipBitmap.compress(outputFormat, 100, outputStream);// 输出
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								if(outputStream != null)
									outputStream.close();
							} catch (Exception e) {
								// A failed close also counts as a failed save.
								saved = false;
								e.printStackTrace();
							}
						}
						if (!saved) {
							setResult(RESULT_CANCELED);
							finish();
							return;
						}

						Bundle bundle = new Bundle();
						if (inputUri != null) {
							try {
								bundle.putString("orgPath", UriPathUtil.getPath(TouchClipImgActivity.this, inputUri));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							bundle.putString("orgPath", inputPath);
						}

						// The result intent's action carries the output path; "orgPath" carries
						// the source path.
						setResult(RESULT_OK, new Intent(outputPath).putExtras(bundle));// 传裁剪后的图片地址
						finish();
					}

				}
			}).start();
		} else {
			Toast.makeText(getApplicationContext(), "裁剪失败，请重试", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is null when onCreate returned early on bad parameters.
		if (clipView != null) {
			clipView.release();
		}

		if (clipBitmap != null) {
			clipBitmap.recycle();
		}
	}
}
