/*
 * Drives VehicleInquiryWebActivity, a WebActivity reached by its action string, by calling its
 * WebViewClient and WebChromeClient callbacks directly. start() resolves the intent, builds the
 * screen, keeps its web view and client, and moves the fake clock forward; every test calls it
 * first. The tests cover progress and title, link handling, the error view with its two messages,
 * and the retry reload. They also cover the window after an error in which a page finish does not
 * hide the error view.
 */
package cn.com.calrera.icar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.com.calrera.icar.AppTest;
import cn.com.calrera.icar.R;

public class VehicleInquiryWebTest extends AppTest {

	/**
	 * The page the activity is expected to load on start, compared as an exact string.
	 */
	private static final String URL = "http://wap.szicity.com/m/16Oi8vMTAuMjQ1Ljg2LjE0Nzo4MDg5L3BvcnRhbC93YXAvY2hlTGlhbmdXelFpLmRvP2lkPTQwJnVpZD0mdG9rZW49NTQxZDRkODZkODhhMjg1YTMwNGM5ZTI3NDg2ZjE4Zjc=.html";

	private WebActivity screen;
	private WebView web;
	private WebViewClient client;

	private void start() {
		Intent intent = new Intent("cn.com.calrera.icar.action.VEHICLE_INQUIRY");
		assertEquals(VehicleInquiryWebActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		screen = Robolectric.buildActivity(VehicleInquiryWebActivity.class, intent).setup().get();
		web = screen.findViewById(R.id.web_view);
		client = shadowOf(web).getWebViewClient();
		// The fake clock starts near 0, which the after-error window would take for a fresh error.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private int visibility(int id) {
		return screen.findViewById(id).getVisibility();
	}

	@Test
	public void loadsTheInquiryPageUnderItsOwnTitle() {
		start();
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		client.onPageStarted(web, URL, null);
		// Progress is shown as a percentage, so 42 reads "42%".
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 42);
		assertEquals("42%", ((TextView) screen.findViewById(R.id.progress_text)).getText().toString());
		assertEquals("违章查询", ((TextView) screen.findViewById(android.R.id.title)).getText().toString());
		client.onPageFinished(web, URL);
		assertEquals(View.GONE, visibility(R.id.progress));
		assertEquals(View.GONE, visibility(R.id.progress_text));

		// Web links stay in the view, while a tel: link is handed to a started activity carrying
		// the same data.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/"));
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:12122"));
		assertEquals("tel:12122", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void failedLoadShowsErrorViewAndRetryReloads() {
		start();
		// A host lookup failure shows the mask over an invisible web view with the
		// service-unavailable message.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "", URL);
		assertEquals(View.VISIBLE, visibility(R.id.web_mask));
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertEquals("服务暂时不可用，请稍候再试", ((TextView) screen.findViewById(android.R.id.text1)).getText().toString());
		// The finish that follows an error at once keeps the error view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		client.onPageFinished(web, URL);
		assertEquals(View.VISIBLE, visibility(R.id.web_mask));

		screen.findViewById(R.id.btn_retry).performClick();
		assertEquals(View.GONE, visibility(R.id.web_mask));
		// Retry hides the mask and reloads exactly once.
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// With no active network, a connect error picks the check-your-connection message instead.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "", URL);
		assertEquals("无法连接到服务，请检查网络连接是否可用", ((TextView) screen.findViewById(android.R.id.text1)).getText().toString());
		// A full second later the window has passed, so the page finish hides the mask and shows
		// the web view again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		client.onPageFinished(web, URL);
		assertEquals(View.GONE, visibility(R.id.web_mask));
		assertEquals(View.VISIBLE, web.getVisibility());
	}
}
