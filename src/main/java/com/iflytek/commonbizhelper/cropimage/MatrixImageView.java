package com.iflytek.commonbizhelper.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture the user moves and pinch-zooms. What it shows is the base matrix
 * (the bitmap fitted to the view) followed by the supp matrix (the user's moves, zooms, turns).
 */
public class MatrixImageView extends ImageView {
	protected final Matrix baseMatrix = new Matrix();
	protected final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	protected Bitmap bitmap;
	private MatrixChangeCallback matrixChangeCallback;
	private final ScaleGestureDetector scaleDetector;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public MatrixImageView(Context context) {
		this(context, null);
	}

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				suppMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		setImageBitmap(bm, true);
	}

	/**
	 * @param resetSupp true forgets the user's moves and zooms
	 */
	public void setImageBitmap(Bitmap bm, boolean resetSupp) {
		bitmap = bm;
		super.setImageBitmap(bm);
		if (resetSupp) {
			suppMatrix.reset();
		}
		fitBase();
		applyMatrix();
	}

	/**
	 * Shows bm with matrices kept from an earlier layout; rotation turns it further (degrees).
	 */
	public void restoreImageBitmap(Bitmap bm, Matrix supp, int rotation, Matrix base) {
		bitmap = bm;
		super.setImageBitmap(bm);
		baseMatrix.set(base);
		suppMatrix.set(supp);
		if (rotation != 0) {
			suppMatrix.postRotate(rotation, getWidth() / 2f, getHeight() / 2f);
		}
		applyMatrix();
	}

	public Matrix getSuppMatrix() {
		return suppMatrix;
	}

	public Matrix getBaseMatrix() {
		return baseMatrix;
	}

	/** The matrix the picture is drawn with: base, then supp. */
	public Matrix getDisplayMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	public void setMatrixChangeCallback(MatrixChangeCallback callback) {
		matrixChangeCallback = callback;
	}

	/**
	 * Moves the picture so that it is centred horizontally and/or vertically in the view where it
	 * is smaller than the view, and leaves no empty edge where it is larger.
	 */
	public void center(boolean horizontal, boolean vertical) {
		RectF r = getImageRect();
		if (r == null) {
			return;
		}
		float dx = 0;
		float dy = 0;
		if (horizontal) {
			dx = offset(r.left, r.right, 0, getWidth());
		}
		if (vertical) {
			dy = offset(r.top, r.bottom, 0, getHeight());
		}
		suppMatrix.postTranslate(dx, dy);
		applyMatrix();
	}

	/** Shift that centres [lo, hi] in [min, max] if shorter, else closes any gap at the ends. */
	static float offset(float lo, float hi, float min, float max) {
		if (hi - lo <= max - min) {
			return (min + max) / 2f - (lo + hi) / 2f;
		}
		if (lo > min) {
			return min - lo;
		}
		if (hi < max) {
			return max - hi;
		}
		return 0;
	}

	/** Where the picture lies in the view now, null without a bitmap. */
	protected RectF getImageRect() {
		if (bitmap == null) {
			return null;
		}
		RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getDisplayMatrix().mapRect(r);
		return r;
	}

	/** Fits the bitmap into the view, centred (overridden where a frame decides the fit). */
	protected void fitBase() {
		baseMatrix.reset();
		if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
				(getHeight() - bitmap.getHeight() * scale) / 2f);
	}

	protected void applyMatrix() {
		setImageMatrix(getDisplayMatrix());
		if (matrixChangeCallback != null) {
			matrixChangeCallback.onMatrixChanged(getDisplayMatrix());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitBase();
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				dragging = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
					suppMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					applyMatrix();
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				dragging = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				onGestureEnd();
				break;
			default:
				break;
		}
		return true;
	}

	/** Called when the finger leaves the picture. */
	protected void onGestureEnd() {
		center(true, true);
	}

	public interface MatrixChangeCallback {
		void onMatrixChanged(Matrix matrix);
	}
}
