package cn.com.calrera.icar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.calrera.icar.gui.ImageThreadLoader;

/**
 * Shows a picture loaded by URL, fitted to the view, then zoomed and panned. getScale() is the
 * zoom over the fitted picture: 1 shows it fitted, and zooming stays within mMinZoom..mMaxZoom.
 */
public class ImageViewTouch extends ImageView {

	private static final float ZOOM_STEP = 1.25f;

	/**
	 * The scale that fits the picture into the view; below 1 the picture is shown shrunk.
	 */
	public float mBaseZoom = 1f;
	public float mMinZoom = 1f;
	public float mMaxZoom = 4f;

	/**
	 * The bitmap on show, which its owner recycles. A blank one until a picture arrives.
	 */
	public Bitmap mBitmapDisplayed = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private float mScale = 1f;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void loadImage(String url) {
		Drawable cached = ImageThreadLoader.getOnDiskInstance(getContext()).loadImage(url,
				new ImageThreadLoader.ImageLoadedListener() {
					public void imageLoaded(Drawable imageBitmap) {
						show(imageBitmap);
					}
				});
		if (cached != null) {
			show(cached);
		}
	}

	/**
	 * Shows a copy, so recycling mBitmapDisplayed leaves the loader's cached bitmap intact.
	 */
	private void show(Drawable picture) {
		Bitmap bitmap = ((BitmapDrawable) picture).getBitmap();
		mBitmapDisplayed = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		setImageBitmap(mBitmapDisplayed);
		fit();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fit();
		}
	}

	/**
	 * Centres the picture at the scale that fits it into the view, with zoom 1.
	 */
	private void fit() {
		Drawable d = getDrawable();
		float w = getWidth();
		float h = getHeight();
		if (d == null || w <= 0 || h <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		mBaseZoom = Math.min(w / dw, h / dh);
		mBaseMatrix.setScale(mBaseZoom, mBaseZoom);
		mBaseMatrix.postTranslate((w - dw * mBaseZoom) / 2f, (h - dh * mBaseZoom) / 2f);
		mSuppMatrix.reset();
		mScale = 1f;
		setImageMatrix(displayMatrix());
	}

	private Matrix displayMatrix() {
		Matrix m = new Matrix(mBaseMatrix);
		m.postConcat(mSuppMatrix);
		return m;
	}

	public float getScale() {
		return mScale;
	}

	public void zoomTo(float scale) {
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/**
	 * Zooms to the scale, held within mMinZoom..mMaxZoom, keeping the point (x, y) in place.
	 */
	public void zoomToPoint(float scale, float x, float y) {
		scale = Math.max(mMinZoom, Math.min(mMaxZoom, scale));
		mSuppMatrix.postScale(scale / mScale, scale / mScale, x, y);
		mScale = scale;
		center(true, true);
	}

	public void zoomIn() {
		zoomTo(mScale * ZOOM_STEP);
	}

	public void zoomOut() {
		zoomTo(mScale / ZOOM_STEP);
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(displayMatrix());
	}

	/**
	 * Along each chosen axis, centres a picture smaller than the view, else closes any gap at its
	 * edges.
	 */
	public void center(boolean horizontal, boolean vertical) {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		displayMatrix().mapRect(rect);
		float dx = horizontal ? shift(rect.left, rect.right, getWidth()) : 0;
		float dy = vertical ? shift(rect.top, rect.bottom, getHeight()) : 0;
		panBy(dx, dy);
	}

	private static float shift(float start, float end, float size) {
		if (end - start < size) {
			return (size - end - start) / 2f;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	public void clear() {
		setImageDrawable(null);
	}
}
