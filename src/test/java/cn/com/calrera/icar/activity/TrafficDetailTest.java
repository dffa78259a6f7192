/*
 * Follows a traffic report that has a picture from TrafficListActivity to TrafficDetailActivity.
 * It checks that the picture is fitted into ImageViewTouch, toggles zoom on a double tap and is
 * bounded by the zoom buttons. A second test holds the picture download in a list executor,
 * destroys the screen, then lets the download finish late. The config swaps in
 * RealZoomButtonsController, so the activity's zoom controls are real views whose buttons can be
 * clicked.
 */
package cn.com.calrera.icar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import cn.com.calrera.icar.AppTest;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.data.Traffic;
import cn.com.calrera.icar.widget.ImageViewTouch;

@Config(shadows = RealZoomButtonsController.class)
public class TrafficDetailTest extends AppTest {

	@Test
	public void rowWithPictureOpensFittedZoomablePicture() {
		TrafficListTest.fillCityList();
		TrafficListActivity list = Robolectric.buildActivity(TrafficListActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.list);
		waitFor(() -> list.findViewById(R.id.empty).getVisibility() == View.GONE);
		int row = 0;
		// Skips reports without an originalPic, since only a report with a picture opens one to
		// test.
		while (((Traffic) rows.getItemAtPosition(row)).getOriginalPic().isEmpty())
			row++;
		Traffic traffic = (Traffic) rows.getItemAtPosition(row);
		// Clicks through the ListView's item listener. The intent this starts is captured and used
		// to build the detail screen.
		rows.performItemClick(null, row, row);
		Intent next = shadowOf(list).getNextStartedActivity();
		TrafficDetailActivity detail = Robolectric.buildActivity(TrafficDetailActivity.class, next).setup().get();
		assertEquals(traffic.getIssueText(), ((TextView) detail.findViewById(R.id.traffic_text)).getText().toString());

		ImageView icon = detail.findViewById(android.R.id.icon);
		ImageViewTouch image = detail.findViewById(R.id.image);
		// Waits for a drawable on the image and for the icon to reach FIT_CENTER, which the test
		// takes as the sign that loading has finished.
		waitFor(() -> image.getDrawable() != null && icon.getScaleType() == ImageView.ScaleType.FIT_CENTER);
		RectF shown = new RectF(image.getDrawable().getBounds());
		image.getImageMatrix().mapRect(shown);
		// Maps the drawable's bounds through the image matrix. A fitted picture fills one axis
		// exactly, so the larger of the width and height ratios is 1. It must also be centred
		// horizontally to within half a pixel.
		assertEquals(1f, Math.max(shown.width() / image.getWidth(), shown.height() / image.getHeight()), 1e-4f);
		assertEquals(image.getWidth() / 2f, shown.centerX(), 0.5f);
		// Fitting is the base state, so the user scale reads exactly 1.
		assertEquals(1f, image.getScale(), 0f);

		// Double tap toggles around the activity's cut-off: 1x/3x for a shrunk picture, else min/max.
		View container = detail.findViewById(R.id.image_container);
		doubleTap(detail, container);
		// Worked case: with mBaseZoom 0.5, a picture shrunk to fit, the first tap goes to 3x and
		// the second back to 1x. With a base zoom of 1 or more, the taps go to mMaxZoom and then
		// to mMinZoom.
		assertEquals(image.mBaseZoom < 1f ? 3f : image.mMaxZoom, image.getScale(), 0f);
		doubleTap(detail, container);
		assertEquals(image.mBaseZoom < 1f ? 1f : image.mMinZoom, image.getScale(), 0f);

		// The zoom controller and its two buttons are private fields, so they are read by
		// reflection.
		View zoom = ((ZoomButtonsController) ReflectionHelpers.getField(detail, "mZoomButtonsController")).getZoomControls();
		View in = ReflectionHelpers.getField(zoom, "mZoomIn");
		View out = ReflectionHelpers.getField(zoom, "mZoomOut");
		// Ten clicks are expected to reach mMaxZoom. The scale then stays at that limit, zoom in
		// is disabled and only zoom out remains enabled.
		for (int i = 0; i < 10; i++)
			in.performClick();
		assertEquals(image.mMaxZoom, image.getScale(), 0f);
		assertFalse(in.isEnabled());
		assertTrue(out.isEnabled());
		for (int i = 0; i < 10; i++)
			out.performClick();
		assertEquals(image.mMinZoom, image.getScale(), 0f);
		assertTrue(in.isEnabled());
		assertFalse(out.isEnabled());
	}

	@Test
	public void finishingBeforeThePictureArrivedDoesNotCrash() {
		List<Runnable> downloads = new ArrayList<>();
		// Downloads are queued instead of run, so the picture cannot arrive before the activity is
		// destroyed.
		AsyncTask.setDefaultExecutor(downloads::add);
		Traffic traffic = new Traffic();
		traffic.setCreatedAt(new Date());
		// The nanoTime query makes the URL unique, so no picture cached by an earlier test can
		// skip the download.
		traffic.setOriginalPic("http://api.example:8080/img/photo_1.png?late=" + System.nanoTime());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficDetailActivity.class).putExtra("traffic", traffic);
		ActivityController<TrafficDetailActivity> screen = Robolectric.buildActivity(TrafficDetailActivity.class, intent).setup();
		// Destroys the screen while its one download waits, then runs the download and drains the
		// main looper. The test passes if delivering to the destroyed activity throws nothing.
		screen.pause().stop().destroy();
		assertEquals(1, downloads.size());
		downloads.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void doubleTap(TrafficDetailActivity activity, View target) {
		int[] at = new int[2];
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f;
		float y = at[1] + target.getHeight() / 2f;
		// Sends two down/up pairs 60 ms apart at the container's centre in window coordinates,
		// close enough in time to count as a double tap.
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], x, y, 0));
	}
}
