/*
 * Crops an image chosen by file path or by the intent's data URI and returns the result to the
 * caller. Once the window first gains focus, a worker thread decodes a downsampled bitmap,
 * optionally rotates it by its EXIF tag, and enlarges it to cover the crop frame; the handler then
 * shows it in the crop view on the main thread. The confirm button takes the cropped bitmap,
 * scales it to the requested output size, and saves it on another thread. That thread sets the
 * result and finishes the activity. The handler drops every message once the activity is
 * finishing.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.commonbizhelper.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 裁剪图片
 */
public class CropImageActivity extends Activity{
	private ViewCropImage cropView = null;// 图片
	private TextView confirmText = null;
	private ImageView backIcon = null;
	private Bitmap sourceBitmap;
	private ContentResolver contentResolver = null;
	private String outputPath = null;
	private String inputPath;
	private Uri inputUri;
	private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
	/**
	 * Set on the first confirm tap and never cleared, so the crop-and-save path runs at most once
	 * per activity.
	 */
	private boolean cropping = false;

	// 图片输出的宽高
	private int outputWidth;
	/**
	 * These stay 0 when the extras are missing; a 0 in either one means a square frame and no
	 * final rescale.
	 */
	private int outputHeight;

	private Button rotateRightButton = null;
	private Button rotateLeftButton = null;
	/**
	 * Written by decodeSampledBitmap as a side effect and later read for the EXIF orientation.
	 */
	private String sourcePath;
	private boolean started = false;

	/**
	 * Read from the "dealRotate" extra, which startCrop does not put, so it is false for those
	 * callers.
	 */
	private boolean rotateOnLoad = false;
	/**
	 * Never changed in this class, so enlarging small images is always on.
	 */
	private boolean allowScale = true;
	private Handler handler;

	private ProgressDialog progressDialog;
	/**
	 * Message codes for the handler built in initHandler; worker threads send these to hand UI
	 * work to the main thread.
	 */
	private final int MSG_SET_IMAGE = 257;
	private final int MSG_SHOW_PROGRESS = 258;
	private final int MSG_DISMISS_PROGRESS = 259;

	/**
	 * The caller receives the saved path in onActivityResult under requestCode; the format is
	 * always JPEG from here.
	 */
	public static void startCrop(Activity context,int defaultWidth,int defaultHight,String filePath,String dstPath,int requestCode){
		Intent intent = new Intent(context,CropImageActivity.class);
		//设置裁剪框的长宽
		intent.putExtra("outputX",defaultWidth);
		intent.putExtra("outputY",defaultHight);
		//原图片的地址
		intent.putExtra("input",filePath);
		//要输出图片的地址
		intent.putExtra("output",dstPath);
		intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
		context.startActivityForResult(intent,requestCode);//裁剪图片
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be called before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		contentResolver = getContentResolver();
		cropView = (ViewCropImage) findViewById(R.id.corp_iamge);
		confirmText = (TextView) findViewById(R.id.right_btn); //确认按钮
		backIcon = (ImageView) findViewById(R.id.title_goback); //返回按钮
		rotateRightButton = (Button) findViewById(R.id.rightRotateBtn); //旋转按钮
		rotateLeftButton = (Button) findViewById(R.id.leftRotateBtn);//旋转按钮
		Intent intent = getIntent();//获得intent
		Bundle extras = intent.getExtras();//获得参数
		if (extras != null) {
			inputPath = extras.getString("input");
			outputPath = extras.getString("output");
			// The format is only read when there is an output path; valueOf throws for a name that
			// is not a CompressFormat constant.
			if(outputPath != null) {
				String format = extras.getString("outputFormat");
				if(format != null)
					outputFormat = Bitmap.CompressFormat.valueOf(format);
			}
			
			// 设置输出宽和高
			outputWidth = extras.getInt("outputX");
			outputHeight = extras.getInt("outputY");

			// 是否根据exif旋转角度转正图片
			rotateOnLoad = extras.getBoolean("dealRotate", false);
		}

		// 从外部进行裁剪的输入图片地址
		inputUri = intent.getData();

		initHandler();
		bindClickListeners();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The started flag keeps later focus changes from starting a second load.
		if (hasFocus && !started) {
			started = true;
			new Thread(new Runnable() {
				public void run() {
					loadSourceBitmap();
				}
			}).start();
		}
	}

	// 加载原图片
	private void loadSourceBitmap() {
		if (sourceBitmap == null) {
			if (inputUri != null) { // 从内容提供者取源图片
				try {
					// Any failure to resolve or decode the URI leaves sourceBitmap null, and the
					// check below then finishes the activity.
					sourceBitmap = decodeSampledBitmap( UriPathUtil.getPath(this, inputUri) );
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {//从内部加载
				if (StringUtils.isNotEmpty(inputPath))
					sourceBitmap = decodeSampledBitmap(inputPath);
			}
		}

		// 图片解析不出来，返回
		if (sourceBitmap == null) {
			// No result has been set, so the caller gets RESULT_CANCELED.
			finish();
			return;
		}

		// The bitmap is handed to the view on the main thread, because this method runs on the
		// worker thread.
		handler.sendMessage(Message.obtain(handler, MSG_SET_IMAGE));
	}

	// 读取exif
	private int readExifRotation(String filepath) {
		// Maps the EXIF orientation to clockwise degrees. The mirrored variants take the angle of
		// their rotation and drop the flip. A missing tag or an IOException gives 0.
		int degree = 0;

		try {
			ExifInterface exif = new ExifInterface(filepath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
			case ExifInterface.ORIENTATION_TRANSVERSE:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
			case ExifInterface.ORIENTATION_TRANSPOSE:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return degree;
	}

	private Bitmap decodeSampledBitmap(String filePath) {
		try {
			sourcePath = filePath;

			// Decodes in two passes: the first reads only the bounds, and the second decodes with
			// a sample size.
			int maxSize = 640;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapFactory.decodeFile(sourcePath, opts);
			opts.inJustDecodeBounds = false;

			float srcWidth = opts.outWidth;
			LogUtil.info("cyli8", "crop: src size: w="+srcWidth+", h="+(float) opts.outHeight);

			// 根据原图宽度，计算缩放比例sampleSize
			float ratio = srcWidth / maxSize;
			// The ratio is truncated. For example, a 3000-pixel width gives 3000/640 = 4.69, so
			// the sample size is 4. Any width under 640 gives 1.
			opts.inSampleSize = (int) (ratio < 1 ? 1 : ratio);

			Bitmap source = BitmapFactory.decodeFile(sourcePath, opts);
			float bitmapWidth = source.getWidth();
			float bitmapHeight = source.getHeight();
			LogUtil.info("cyli8", "crop: decoded size: w="+bitmapWidth+", h="+bitmapHeight);

			// 获取屏幕宽度
			CropScreenInfo screenSize = CropScreenInfo.getInstance(this);
			float frameWidth = screenSize.getScreenWidth();
			// The frame is as wide as the screen. With an output of 400x300 on a 1080-wide screen,
			// its height is 300/400*1080 = 810; otherwise it is square.
			float frameHeight = frameWidth;

			// 使用outputWidth，输出宽高比
			if (outputWidth != 0 && outputHeight != 0)
				frameHeight = (float) outputHeight / outputWidth * frameWidth;

			cropView.setCropRectWidth((int)frameWidth);
			cropView.setCropRectHeight((int)frameHeight);
			cropView.setInitEmptyMarginBottom(-1);

			// 原图尺寸小于裁剪框，则放大原图
			float scaleX = bitmapWidth < frameWidth ? frameWidth / bitmapWidth : 1f;
			float scaleY = bitmapHeight < frameHeight ? frameHeight / bitmapHeight : 1f;
			// The larger factor wins, so the image covers the frame in both directions. For
			// example, 750x1000 against a 1080x1080 frame gives scaleX 1.44 and scaleY 1.08, so
			// the scale is 1.44.
			float scale = scaleX > scaleY ? scaleX : scaleY;

			Matrix matrix = null;

			// 获取图片的旋转角度，转正处理
			if (rotateOnLoad) {
				matrix = new Matrix();
				int rotateAngle = readExifRotation(sourcePath);
				matrix.postRotate(rotateAngle);
			}

			// 原图尺寸小于裁剪框，则放大原图
			if (allowScale && scale > 1) {
				if (matrix == null)
					matrix = new Matrix();

				matrix.postScale(scale, scale);
			}

			// A new bitmap is made only when a rotation or a scale was requested; the last
			// argument turns on filtering.
			if (matrix != null)
				source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

			return source;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void bindClickListeners() {
		// 裁剪
		confirmText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cropping)
					return;

				cropping = true;

				Bitmap bm = cropView.getCroppedBitmap();
				// On failure no result is set, so the caller sees RESULT_CANCELED.
				if (bm == null || bm.isRecycled()) {
					Toast.makeText(getApplicationContext(), "裁剪失败，请重试", Toast.LENGTH_SHORT).show();

					System.gc();
					finish();
					return;
				}

				// The bitmap is rescaled only when both output dimensions were given.
				if (outputWidth != 0 && outputHeight != 0)
					bm = BitmapUtil.scaleBitmap(new Matrix(), bm, outputWidth, outputHeight, true, true);

				// 加载到cropView中
				cropView.loadBitmap(bm, true);
				cropView.refreshState(true,true);

				final Bitmap bitmap = bm;
				// Compressing and writing happen off the main thread; saveBitmap reports progress
				// through the handler.
				new Thread(new Runnable() {
					public void run() {
						saveBitmap(bitmap);
					}
				}).start();
			}
		});

		// 返回
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		rotateRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 判断activity是否已经结束
				if (CropImageActivity.this.isFinishing())
					return;

				cropView.rotate(90);
			}
		});


		rotateLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 判断activity是否已经结束
				if (CropImageActivity.this.isFinishing())
					return;

				cropView.rotate(-90);
			}
		});
	}

	/**
	 * 保存裁剪后的图片
	 * @param bitmap 裁剪后的图片
	 */
	private void saveBitmap(final Bitmap bitmap) {
		// Runs on a worker thread, so the progress dialog is shown through a handler message.
		LogUtil.info("cyli8", "crop:" + String.format("w:%d h:%d", bitmap.getWidth(), bitmap.getHeight()));
		
		Message msg = handler.obtainMessage();
		msg.what = MSG_SHOW_PROGRESS;
		msg.obj = "保存中...";
		handler.sendMessage(msg);

		// With no output path nothing is written and no result is set, so the caller gets
		// RESULT_CANCELED.
		if (outputPath != null) {
			OutputStream outputStream = null;
			boolean saved = false;
			try {
				Uri saveUri = Uri.fromFile( new File(outputPath) );
				outputStream = contentResolver.openOutputStream(saveUri);
				if (outputStream != null)
					saved = bitmap.compress(outputFormat, 75, outputStream);// 输出
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Bundle bundle = new Bundle();
			if (inputUri != null) {
				try {
					bundle.putString("orgPath", UriPathUtil.getPath(this, inputUri));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				bundle.putString("orgPath", inputPath);
			}

			// On success the result intent's action carries the output path, and "orgPath" carries
			// the source path.
			if (saved)
				setResult(RESULT_OK, new Intent(outputPath).putExtras(bundle));//传裁剪后的图片地址
		}
		
		// The clearing runs on the main thread through the handler, which first checks
		// isFinishing.
		handler.post(new Runnable() {
			public void run() {
				if (isFinishing())
					return;

				cropView.setImageBitmap(null);
				bitmap.recycle();
			}
		});

		handler.sendEmptyMessage(MSG_DISMISS_PROGRESS);

		// The result was set beforehand, so finish() delivers it to the caller.
		finish();
	}

	private void initHandler() {
		if (handler == null) {
			// Bound to the main looper, so messages sent from worker threads run on the UI thread.
			handler = new Handler(getMainLooper()) {
				@Override
				public void dispatchMessage(Message msg) {
					// Every message, posted Runnables included, is discarded while the activity is
					// finishing.
					if (isFinishing())
						return;

					if (msg.getCallback() != null) {
						// Posted Runnables carry a callback and take the default path that runs
						// them.
						super.dispatchMessage(msg);
						return;
					}

					switch (msg.what) {
					case MSG_SET_IMAGE:
						cropView.setImageBitmap(sourceBitmap);
						break;
					case MSG_SHOW_PROGRESS:
						progressDialog = ProgressDialog.show(CropImageActivity.this,
								"", (String) msg.obj, true, false);
						break;
					case MSG_DISMISS_PROGRESS:
						if (progressDialog != null)
							progressDialog.dismiss();
					default:
						break;
					}
				};
			};
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity; removing pending
		// messages stops queued work from touching destroyed views.
		if (progressDialog != null)
			progressDialog.dismiss();

		if (handler != null)
			handler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}
}
