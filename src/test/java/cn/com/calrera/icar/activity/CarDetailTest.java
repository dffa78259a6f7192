/*
 * Tests CarDetailActivity for dictionary rows. start loads the dictionary, resets the default city
 * list and opens the detail by its row Uri. page turns the ViewPager and waits for the fragment
 * behind that page. The tests then poll its views with waitFor while the brand, hot models and
 * dealers load in the background. Further cases cover recreation, loads restarted after a pause,
 * and the messages for missing data and for a server that cannot be reached.
 */
package cn.com.calrera.icar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrera.icar.AppTest;
import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.content.SearchBrandProvider;
import cn.com.calrera.icar.data.BrandDealerInfo;
import cn.com.calrera.icar.data.HotCarModelInfo;
import cn.com.calrera.icar.db.FoundationDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The car detail of 奥迪 (row 1): brand page, hot models by sub-brand, dealers page by page, dealer map. */
public class CarDetailTest extends AppTest {

	static CarDetailActivity open() throws Exception {
		return start("1").get();
	}

	/** The detail of the brand in a row of the dictionary. */
	static ActivityController<CarDetailActivity> start(String row) throws Exception {
		CarBrandTest.loadDictionary();
		// Reset before the Activity is built, so every detail starts from the default city list.
		new FoundationDB(CarApp.app).resetDefaultCityList();
		return Robolectric.buildActivity(CarDetailActivity.class,
				new Intent().setData(Uri.withAppendedPath(SearchBrandProvider.CONTENT_URI, row))).setup();
	}

	/** Turns the pager to a page and answers that page's fragment view once it exists. */
	static View page(CarDetailActivity a, int position) {
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(position);
		// The tag FragmentPagerAdapter gives its page fragments. The fragment and its view may
		// appear only after the pager settles, hence the wait.
		String tag = "android:switcher:" + R.id.pager + ":" + position;
		waitFor(() -> {
			Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getView() != null;
		});
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The message that a list page shows in place of its rows, if any. */
	static String message(View page) {
		View v = ((ViewGroup) page.findViewById(R.id.empty)).getChildAt(0);
		// Null when the empty area's first child is not a TextView, so a wait on the message keeps
		// polling.
		return v instanceof TextView ? text(v) : null;
	}

	@Test
	public void titledPagesFollowTheIndicatorAndShowTheBrand() throws Exception {
		CarDetailActivity a = open();
		assertEquals("奥迪", text(a.findViewById(android.R.id.title)));
		ViewGroup indicator = a.findViewById(R.id.indicator);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < indicator.getChildCount(); i++)
			titles.add(text(indicator.getChildAt(i)));
		assertEquals(Arrays.asList("品牌介绍", "热门车型", "经销商(深圳)"), titles);
		assertTrue(indicator.getChildAt(0).isSelected());

		View brand = page(a, 0);
		TextView description = brand.findViewById(android.R.id.text1);
		ImageView picture = brand.findViewById(android.R.id.icon);
		// The picture must hold a drawable other than CarApp's shared loading placeholder, so the
		// wait ends only once the real image is set.
		waitFor(() -> text(description).startsWith("奥迪是德国") && picture.getDrawable() != null
				&& picture.getDrawable() != ((CarApp) CarApp.app).getLoading());
		assertEquals(View.VISIBLE, brand.findViewById(R.id.main_content).getVisibility());
		assertEquals(View.GONE, brand.findViewById(R.id.empty).getVisibility());

		indicator.getChildAt(2).performClick();
		assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(indicator.getChildAt(2).isSelected());
		assertFalse(indicator.getChildAt(0).isSelected());
	}

	@Test
	public void hotModelsUnderTheirSubBrandHeaders() throws Exception {
		ListView list = page(open(), 1).findViewById(R.id.list);
		waitFor(() -> list.getCount() > 0 && list.getChildCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			HotCarModelInfo m = (HotCarModelInfo) list.getItemAtPosition(i);
			// Flag 1 marks a sub-brand header row, written in brackets here to tell it apart from
			// a model.
			rows.add(m.getFlag() == 1 ? "[" + m.getSubBrandName() + "]" : m.getModelName());
		}
		assertEquals(Arrays.asList("[一汽-大众奥迪]", "奥迪A4L", "奥迪A6L", "奥迪Q5",
				"[奥迪(进口)]", "奥迪A8L", "奥迪Q7", "奥迪TT"), rows);
		assertEquals("一汽-大众奥迪", text(list.getChildAt(0)));
		// Header rows are disabled so they cannot be picked. The header view is a bare TextView,
		// while model rows hold their name in text1.
		assertFalse(list.getAdapter().isEnabled(0));
		assertEquals("奥迪A4L", text(list.getChildAt(1).findViewById(android.R.id.text1)));
	}

	@Test
	public void dealersLoadPageByPageUntilTheEndAndOpenTheMap() throws Exception {
		CarDetailActivity a = open();
		ListView list = page(a, 2).findViewById(R.id.list);
		List<Integer> seen = new ArrayList<Integer>();
		// The loading row after each page fetches the next one once shown: 5 + 5 + 2 dealers.
		waitFor(() -> {
			// Records every count seen. Polling can miss some counts, so later only one of the
			// intermediate counts is required.
			if (!seen.contains(list.getCount()))
				seen.add(list.getCount());
			// Scrolls to the last row whenever it is off screen, so the loading row is shown and
			// the next page is fetched.
			if (list.getCount() > 0 && list.getLastVisiblePosition() < list.getCount() - 1)
				list.setSelection(list.getCount() - 1);
			return list.getCount() == 12;
		});
		// 6 is the first page of 5 plus the loading row, and 11 is the second page plus it.
		assertTrue(seen.toString(), seen.contains(6) || seen.contains(11));
		// At 12 every position is a dealer, so the loading row has gone after the last page.
		for (int i = 0; i < 12; i++)
			assertTrue(list.getItemAtPosition(i) instanceof BrandDealerInfo);
		BrandDealerInfo first = (BrandDealerInfo) list.getItemAtPosition(0);
		assertEquals("深圳华通奥迪汽车销售服务有限公司", first.getDealerName());

		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
		View row = list.getChildAt(0);
		assertEquals(first.getAddress(), text(row.findViewById(android.R.id.text2)));
		row.findViewById(R.id.btn_map).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(DealerMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(first.getDealerName(), ((BrandDealerInfo) map.getSerializableExtra("DealerInfo")).getDealerName());
	}

	@Test
	public void recreatedPagesLoadTheirBrandAgain() throws Exception {
		ActivityController<CarDetailActivity> c = start("1");
		// After recreate the pages are new fragments, and each must load the brand from the Intent
		// again.
		c.recreate();
		TextView description = page(c.get(), 0).findViewById(android.R.id.text1);
		ListView models = page(c.get(), 1).findViewById(R.id.list);
		ListView dealers = page(c.get(), 2).findViewById(R.id.list);
		waitFor(() -> text(description).startsWith("奥迪是德国") && models.getCount() == 8 && dealers.getCount() > 0);
	}

	@Test
	public void loadsCancelledByAPauseStartAgainOnResume() throws Exception {
		// Loads wait in a queue until run here.
		List<Runnable> queued = new ArrayList<Runnable>();
		// Replaces the pool set by the base class. No load runs until the loop below, so the loads
		// started before the pause and after the resume all sit in queued.
		AsyncTask.setDefaultExecutor(queued::add);
		ActivityController<CarDetailActivity> c = start("1");
		ListView models = page(c.get(), 1).findViewById(R.id.list);
		ListView dealers = page(c.get(), 2).findViewById(R.id.list);
		c.pause().resume();
		// Runs on the test thread; the results they post still wait for the main looper, which
		// waitFor idles.
		for (Runnable load : queued)
			load.run();
		// The rows reach the adapters on the UI thread, not while the lists know other counts.
		assertEquals(models.getCount(), models.getAdapter().getCount());
		assertEquals(dealers.getCount(), dealers.getAdapter().getCount());
		// 8 is the hot model rows with their two headers; 6 is the first 5 dealers plus the
		// loading row.
		waitFor(() -> models.getCount() == 8 && dealers.getCount() == 6);
	}

	@Test
	public void messagesForNoDealersAndFailuresStay() throws Exception {
		// 路虎 (row 21) has no dealer in 深圳; the message stays when the page comes back.
		CarDetailActivity a = start("21").get();
		// Each poll calls page again, which also turns the pager back to 2.
		waitFor(() -> "经销商数据不存在".equals(message(page(a, 2))));
		page(a, 0);
		assertEquals("经销商数据不存在", message(page(a, 2)));

		// The failure case needs a fresh Activity started after the settings change, built from
		// the same Intent.
		serverUnreachable();
		CarDetailActivity b = Robolectric.buildActivity(CarDetailActivity.class, a.getIntent()).setup().get();
		View brand = page(b, 0);
		waitFor(() -> "网络故障, 数据加载失败".equals(text(brand.findViewById(android.R.id.text2))));
		waitFor(() -> "无连接".equals(message(page(b, 1))));
		waitFor(() -> "无连接".equals(message(page(b, 2))));
	}
}
