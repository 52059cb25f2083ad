/*
 * Shows a page in a WebView, taken from the first of three intent extras present: an HTML asset
 * file, a direct URL, or a key looked up in the application's link map. When the key has no entry,
 * the link map is fetched through the product factory first. Every file or URL loaded goes through
 * trackUrl to analytics, and URLs containing .pdf are opened through an online document viewer.
 * The WebViewClient drives the loading indicator and hands phone links, mail links and URLs
 * containing "datenschutzhinweise" to other apps. A switch, shown only when the intent asks for
 * it, sets the analytics opt-out.
 */
package de.zalnono.serviceapp.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.Switch;

import de.zalnono.serviceapp.Constants;
import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.ServiceApplication;
import de.zalnono.serviceapp.dialogs.ErrorDialog;
import de.zalnono.serviceapp.factories.ProductFactory;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.interfaces.IProductFactory;
import de.zalnono.serviceapp.tools.GoogleAnalyticsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class WebViewActivity extends BaseActivity {
    static private final String TAG = WebViewActivity.class.getSimpleName();

    public static final String EXTRA_URL = "extra.url";
    public static final String EXTRA_TITLE = "extra.title";
    /**
     * Names an entry of the application's link map; it is used only when neither EXTRA_FILE nor
     * EXTRA_URL is present.
     */
    public static final String EXTRA_URL_KEY = "extra.url.key";
    /**
     * Path of an HTML file under the app's assets; it takes precedence over both URL extras.
     */
    public static final String EXTRA_FILE = "extra.file";
    /**
     * When true the analytics opt-out switch is shown; it is hidden by default.
     */
    public static final String EXTRA_SHOW_GA_OPTOUT = "extra.show_ga_optout";

    private IProductFactory mProductFactory;
    private WebView mWebView;
    private Switch cbAllowAnalytics;

    /**
     * Link key from the intent, kept so that retrieveUrls' callback can look it up after the
     * fetch.
     */
    private String mKey;

    public WebViewActivity() {
        // Created in the constructor so it already exists when setupUI may call retrieveUrls.
        mProductFactory = new ProductFactory();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_webview_lzplus;
    }

    @Override
    protected void setupUI() {
        super.setupUI();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            if (!TextUtils.isEmpty(title)) {
                getSupportActionBar().setTitle(title);
            }
        }

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoadingIndiator(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showLoadingIndiator(false);
            }

            // Returning true keeps the WebView from loading the URL itself; only URLs not matched
            // below load inside it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Öffne das Telefon mit dem Hinterlegten Telefon-Eintrag
                if (url.startsWith("tel:")) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setType("message/rfc822");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // Any URL containing this word, anywhere in it, opens in an external viewer
                // instead of the WebView.
                if(url.contains("datenschutzhinweise")){
                    Intent datenschutz = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(datenschutz);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Zooming by gesture stays on while the on-screen zoom buttons are hidden; that setting
        // exists only from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        if (getIntent().hasExtra(EXTRA_FILE)) {
            String file = getIntent().getStringExtra(EXTRA_FILE);
            trackUrl(file);
            String html = null;
            try {
                StringBuilder buf = new StringBuilder();
                InputStream input = getResources().getAssets().open(file);
                BufferedReader in = new BufferedReader(new InputStreamReader(input));
                String line;

                // readLine drops line endings, so the file's lines are joined with nothing between
                // them.
                while ((line = in.readLine()) != null) {
                    buf.append(line);
                }
                in.close();
                html = buf.toString();
            } catch (IOException ex) {
                // A failed read shows this text in place of the page; it has no $VERSION, so the
                // replacement below is skipped.
                html = "(Internal Error)";
                ex.printStackTrace();
            }
            // Fills every $VERSION placeholder with the app's versionName, or with the error text
            // when the package lookup fails.
            if (html.contains("$VERSION")) {
                String version = "(Internal Error)";
                try {
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                html = html.replace("$VERSION", version);
            }
            mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else if (getIntent().hasExtra(EXTRA_URL)) {
            loadUrl(getIntent().getStringExtra(EXTRA_URL));
        } else if (getIntent().hasExtra(EXTRA_URL_KEY)) {
            mKey = getIntent().getStringExtra(EXTRA_URL_KEY);
            String url = ((ServiceApplication) getApplication()).getLinks().get(mKey);
            // A missing or empty entry for the key triggers a fetch of the links instead of a
            // load.
            if (TextUtils.isEmpty(url)) {
                retrieveUrls();
            } else {
                loadUrl(url);
            }
        }

        cbAllowAnalytics = (Switch) findViewById(R.id.cbAllowAnalytics);
        boolean showGAOptout = getIntent().getBooleanExtra(EXTRA_SHOW_GA_OPTOUT, false);
        cbAllowAnalytics.setVisibility(showGAOptout ? View.VISIBLE : View.GONE);
        cbAllowAnalytics.setTextOn(getString(R.string.analytics_on));
        cbAllowAnalytics.setTextOff(getString(R.string.analytics_off));
        // Checked means analytics are allowed, the inverse of the stored opt-out; toggling the
        // switch writes the inverse back.
        cbAllowAnalytics.setChecked(!GoogleAnalyticsHelper.with(this).isOptOut());
        cbAllowAnalytics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GoogleAnalyticsHelper.with(WebViewActivity.this).setOptOut(!isChecked);
            }
        });
    }

    /**
     * Fetches the link map, passing in the one the application holds, then loads the entry for
     * mKey. A missing entry leaves the page blank, since loadUrl ignores null. On error, retry
     * repeats the whole fetch.
     */
    private void retrieveUrls() {
        showLoadingIndiator(true);
        mProductFactory.getLinks(this, ((ServiceApplication) getApplication()).getLinks(), new ICallback<Map<String, String>>() {
            @Override
            public void onResult(Map<String, String> result) {
                showLoadingIndiator(false);
                loadUrl(result.get(mKey));
            }

            @Override
            public void onError(String message) {
                showLoadingIndiator(false);
                new ErrorDialog.Builder(WebViewActivity.this)
                        .hasCancelButton(true)
                        .onRetry(new ErrorDialog.Action() {
                            @Override
                            public void action() {
                                retrieveUrls();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Tracks and loads a URL, and ignores null. Any URL containing .pdf is appended to the
     * document viewer address as its url parameter; the original URL is tracked, not the viewer
     * one.
     */
    private void loadUrl(String url) {
        if (url == null) {
            return;
        }
        trackUrl(url);
        if (url.contains(".pdf")) {
            mWebView.loadUrl("https://docs.google.com/viewer?url=" + url);
        } else {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Reports the URL, or the asset file name, as the label of a web-view load event.
     */
    private void trackUrl(String url) {
        GoogleAnalyticsHelper.with(this).hit(Constants.GA_CATEGORY_WEB_VIEW, Constants.GA_ACTION_LOAD, url);
    }
}
