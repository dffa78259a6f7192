/*
 * Holds every AsyncTask started by ImageThreadLoader and NetworkImageView in a list, then runs
 * them and drains the main looper on demand, so a test sees which downloads start and what
 * arrives. It checks that a second load of the same URL comes from the cache without a download.
 * It also checks that a missing picture or an empty URL leaves the default drawable.
 */
package cn.com.calrera.icar.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.calrera.icar.AppTest;
import cn.com.calrera.icar.widget.NetworkImageView;

public class ImageThreadLoaderTest extends AppTest {

	private final List<Runnable> downloads = new ArrayList<>();

	@Before
	public void holdDownloads() {
		// Set before each test, so no download runs until runDownloads().
		AsyncTask.setDefaultExecutor(downloads::add);
	}

	private void runDownloads() {
		for (Runnable download : downloads)
			download.run();
		// Clearing the list means it afterwards holds only later downloads. The looper idle
		// delivers results posted to the UI thread.
		downloads.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void secondLoadIsServedFromTheCache() {
		ImageThreadLoader loader = ImageThreadLoader.getOnDiskInstance(RuntimeEnvironment.getApplication());
		// The unique query keeps an earlier run's cache from serving the first load.
		String url = "http://api.example:8080/img/model.png?hit=" + System.nanoTime();
		Drawable[] loaded = new Drawable[1];
		// A miss returns null and hands the picture to the callback once the download runs.
		assertNull(loader.loadImage(url, picture -> loaded[0] = picture));
		runDownloads();
		assertEquals(96, loaded[0].getIntrinsicWidth());
		// The callback fails the test if it is called, because a cache hit must return the
		// drawable at once.
		Drawable again = loader.loadImage(url, picture -> fail());
		assertEquals(96, again.getIntrinsicWidth());
		assertTrue(downloads.isEmpty());
	}

	@Test
	public void missingPictureLeavesTheDefault() {
		NetworkImageView view = new NetworkImageView(RuntimeEnvironment.getApplication());
		Drawable standIn = new ColorDrawable(0xffff0000);
		view.loadImage("http://api.example:8080/img/missing.png", standIn);
		assertEquals(1, downloads.size());
		runDownloads();
		assertSame(standIn, view.getDrawable());
		// An empty URL starts no download.
		view.loadImage("", standIn);
		assertTrue(downloads.isEmpty());
	}
}
