package cn.com.calrera.icar.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.apache.http.client.methods.HttpGet;

import cn.com.calrera.icar.http.HttpExecutor;

/**
 * Loads pictures by URL: from memory, else from the disk cache, else over HTTP off the UI thread.
 */
public class ImageThreadLoader {

	public interface ImageLoadedListener {
		void imageLoaded(Drawable imageBitmap);
	}

	private static ImageThreadLoader onDiskInstance;

	private final Resources mResources;
	private final File mCacheDir;
	// An eighth of the heap, counted in bitmap bytes.
	private final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	private ImageThreadLoader(Context context) {
		mResources = context.getResources();
		mCacheDir = new File(context.getCacheDir(), "images");
	}

	/**
	 * The one loader, caching on disk under the application's cache directory.
	 */
	public static synchronized ImageThreadLoader getOnDiskInstance(Context context) {
		if (onDiskInstance == null) {
			onDiskInstance = new ImageThreadLoader(context.getApplicationContext());
		}
		return onDiskInstance;
	}

	/**
	 * Returns a cached picture at once. Otherwise returns null and downloads it; the listener gets
	 * it on the UI thread, and never hears of a failed download. An empty URL loads nothing.
	 */
	public Drawable loadImage(final String url, final ImageLoadedListener listener) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = mMemory.get(url);
		File file = cacheFile(url);
		if (bitmap == null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				mMemory.put(url, bitmap);
			}
		}
		if (bitmap != null) {
			return new BitmapDrawable(mResources, bitmap);
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return download(url);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					mMemory.put(url, result);
					listener.imageLoaded(new BitmapDrawable(mResources, result));
				}
			}
		}.execute();
		return null;
	}

	private Bitmap download(String url) {
		byte[] data;
		try {
			data = new HttpExecutor<byte[]>(new HttpGet(url)) {
				@Override
				protected byte[] onSuccess(InputStream in) {
					try {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) != -1;) {
							out.write(buffer, 0, n);
						}
						return out.toByteArray();
					} catch (IOException e) {
						return null;
					}
				}
			}.execute();
		} catch (Exception e) {
			Log.w("CALRERA_ICAR", "Image: " + url, e);
			return null;
		}
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			try {
				mCacheDir.mkdirs();
				FileOutputStream out = new FileOutputStream(cacheFile(url));
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				Log.w("CALRERA_ICAR", "Image cache: " + url, e);
			}
		}
		return bitmap;
	}

	private File cacheFile(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(mCacheDir, new BigInteger(1, md5).toString(16));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
