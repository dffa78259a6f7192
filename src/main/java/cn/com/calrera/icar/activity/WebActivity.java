/*
 * Shows web content in a WebView on a screen without a title bar, with load progress, the page
 * title and an error mask that has a retry button. onCreate finds the views, installs the clients
 * returned by the overridable factories, then applies initWebSetting. The chrome client reports
 * progress and the title. The view client times each load, replaces the page with the error layout
 * when a load fails, and clears the mask when a page finishes. It also sends links that are not
 * http or https to other apps, and onDestroy swaps in plain clients before stopping and destroying
 * the view.
 */
package cn.com.calrera.icar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrera.icar.R;
import cn.com.calrera.icar.util.NetworkUtil;

/**
 * Subclasses change behaviour through the protected factories and initWebSetting, and reach the
 * web view and mask through the protected fields.
 */
public class WebActivity extends BaseActivity {

    protected WebView     mWebView;

    /**
     * Holds the error layout while a load has failed; a later page finish hides and empties it.
     */
    protected FrameLayout mMask;

    private TextView      mProgressText;

    private ProgressBar   mProgressView;

    private TextView      mTitleView;

    protected Button      mBtnCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        mWebView = (WebView) findViewById(R.id.web_view);
        mMask = (FrameLayout) findViewById(R.id.web_mask);
        mProgressText = (TextView) findViewById(R.id.progress_text);
        mProgressView = (ProgressBar) findViewById(R.id.progress);
        mTitleView = (TextView) findViewById(android.R.id.title);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mBtnCity = (Button) findViewById(R.id.title_city);
        mBtnCity.setVisibility(View.GONE);

        // A subclass factory may return null, which leaves the WebView's default client in place.
        WebViewClient wvClient = createWebViewClient();
        if (null != wvClient) {
            mWebView.setWebViewClient(wvClient);
        }
        WebChromeClient chromeClient = createWebChromeClient();
        if (null != chromeClient) {
            mWebView.setWebChromeClient(chromeClient);
        }

        initWebSetting(mWebView.getSettings());
    }

    /**
     * A negative value shows only the bar and hides the percentage, as onPageStarted does with -1;
     * a value of 42 shows the bar and the text "42%".
     */
    protected void showProgress(int progress) {
        if (mProgressView != null) {
            mProgressView.setVisibility(View.VISIBLE);
        }
        if (mProgressText != null) {
            if (progress < 0) {
                mProgressText.setVisibility(View.GONE);
            } else {
                mProgressText.setVisibility(View.VISIBLE);
                mProgressText.setText(String.valueOf(progress) + "%");
            }
        }
    }

    protected void hideProgress() {
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }
        if (mProgressText != null) {
            mProgressText.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it; if starting fails, for example
     * when no app accepts the scheme, a short toast shows the URL instead.
     */
    protected void openExternalUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } catch (Exception e) {
            String text = "无法打开链接\n" + url;
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The window is created without a title bar (customTitleType returns FEATURE_NO_TITLE), so the
     * title is also written to the title view inside the layout.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitleView.setText(title);
    }

    /**
     * JavaScript and a wide viewport are on; zoom and the saving of form data and passwords are
     * off. Subclasses may override this to change them.
     */
    protected void initWebSetting(WebSettings webSetting) {
        webSetting.setBuiltInZoomControls(false);
        webSetting.setSupportZoom(false);
        webSetting.setSaveFormData(false);
        webSetting.setSavePassword(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Plain clients replace the ones created here before the view is stopped and destroyed, so
        // a late callback no longer reaches this activity's progress, title or mask views.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.stopLoading();
        mWebView.destroy();
    }

    @Override
    protected int customTitleType() {
        return Window.FEATURE_NO_TITLE;
    }

    protected WebViewClient createWebViewClient() {
        return new DefaultWebViewClient();
    }

    protected WebChromeClient createWebChromeClient() {
        return new DefaultWebChromeClient();
    }

    /**
     * Progress below 100 is shown as a percentage; at 100 the bar is left for onPageFinished to
     * hide. The title is refreshed on every progress step.
     */
    public class DefaultWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress < 100) {
                showProgress(newProgress);
            }
            String title = view.getTitle();
            setTitle(title);
        }
    }

    public class DefaultWebViewClient extends WebViewClient {

        /**
         * Uptime of the last page start and of the last error; both stay zero until first set.
         */
        private long startMillis = 0L;
        private long errorMillis = 0L;

        public DefaultWebViewClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress(-1);
            startMillis = SystemClock.uptimeMillis();
            Log.i("CALRERA_ICAR", "Web: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            long now = SystemClock.uptimeMillis();
            // While errorMillis is still zero, the difference is the whole uptime, far above 200.
            // An error at 10000 ms and a finish at 10150 ms give 150, so the return keeps the
            // mask.
            long dur = now - errorMillis;
            // a finish right after an error keeps the error view shown
            if (dur > 0 && dur < 200) {
                return;
            }

            String title = mWebView.getTitle();
            setTitle(title);
            hideProgress();
            if (mMask != null) {
                mMask.setVisibility(View.GONE);
                mMask.removeAllViews();
            }
            mWebView.setVisibility(View.VISIBLE);

            // Time from the last onPageStarted to this finish, used only for the log.
            now = SystemClock.uptimeMillis();
            long elapse = now - startMillis;
            Log.i("CALRERA_ICAR", "Web elapse: " + elapse + "ms");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            errorMillis = SystemClock.uptimeMillis();
            hideProgress();

            // The web view stays invisible until a later onPageFinished makes it visible again,
            // and that includes a load started by retry.
            mWebView.setVisibility(View.INVISIBLE);
            mMask.removeAllViews();
            LayoutInflater inflater = getLayoutInflater();
            // With attachToRoot true, inflate returns mMask itself, so the lookups below search
            // the mask's new children.
            View errorView = inflater.inflate(R.layout.web_error, mMask, true);
            Button bRetry = (Button) errorView.findViewById(R.id.btn_retry);
            bRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMask.setVisibility(View.GONE);
                    mWebView.reload();
                }
            });

            // The second message is chosen only when NetworkUtil reports no usable network.
            String message = "服务暂时不可用，请稍候再试";
            if (!NetworkUtil.checkNetworkStatus(WebActivity.this)) {
                message = "无法连接到服务，请检查网络连接是否可用";
            }
            TextView txtError = (TextView) errorView.findViewById(android.R.id.text1);
            txtError.setText(message);

            mMask.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            openExternalUrl(url);
            return true;
        }
    }
}
