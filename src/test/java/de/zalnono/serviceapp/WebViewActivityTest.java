/*
 * Robolectric tests of WebViewActivity. Each test opens the activity from an intent carrying one
 * extra and reads, through the ShadowWebView, what its WebView was told to load. Asset pages
 * arrive through loadDataWithBaseURL and URLs through loadUrl. The terms link is looked up by key
 * later, so that test polls with Harness.waitUntil. The last test opens several activities in one
 * application, so the analytics switch on the privacy page decides whether later openings add
 * tracker hits.
 */
package de.zalnono.serviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;

import de.zalnono.serviceapp.activities.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private String backendUrl;

    @Before
    public void setUp() throws Exception {
        backendUrl = Harness.backend().getBaseUrl();
    }

    private WebViewActivity open(String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(extra, value);
        // setup() runs create, start, postCreate, resume and visible, so whatever onCreate loads
        // into the WebView is already recorded when the activity is returned.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(WebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    @Test
    public void assetPagesShowWithTheAppVersion() {
        for (String file : new String[]{"imprint.html", "contact.html", "privacy.html"}) {
            // The file name is passed as the assertion message, so a failure names the page that
            // lacked the version text.
            String html = web(open(WebViewActivity.EXTRA_FILE, file)).getLastLoadDataWithBaseURL().data;
            assertTrue(file, html.contains("Version 3.3.0"));
        }
    }

    @Test
    public void termsOfUseComeThroughTheFetchedLinkAndPlainUrlsLoad() throws Exception {
        WebViewActivity terms = open(WebViewActivity.EXTRA_URL_KEY, "key.termsofuse");
        // The URL for the key is not known at setup() time, so the test waits until any URL has
        // been loaded instead of reading null.
        Harness.waitUntil(() -> web(terms).getLastLoadedUrl() != null);
        assertEquals("https://service.example.org/agb.html", web(terms).getLastLoadedUrl());

        assertEquals("https://example.org/a", web(open(WebViewActivity.EXTRA_URL, "https://example.org/a")).getLastLoadedUrl());
        // A link ending in .pdf is not loaded directly. It is placed, unencoded, after url= in the
        // Google Docs viewer address.
        assertEquals("https://docs.google.com/viewer?url=https://example.org/a.pdf",
                web(open(WebViewActivity.EXTRA_URL, "https://example.org/a.pdf")).getLastLoadedUrl());
    }

    @Test
    public void phoneAndMailLinksLeaveTheWebView() {
        WebViewActivity activity = open(WebViewActivity.EXTRA_FILE, "contact.html");
        WebView webView = activity.findViewById(R.id.webView);
        // Calling the client directly simulates following a link. A return of true means the
        // WebView does not load it and the activity sends it elsewhere.
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:0413174000"));
        // getNextStartedActivity() removes the intent it returns, so each check sees only the
        // intent started by the call just before it.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:service@example.org"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(web(activity).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/"));
    }

    @Test
    public void analyticsSwitchOnThePrivacyPageStoresTheOptOutAndStopsHits() {
        ServiceApplication app = (ServiceApplication) RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.EXTRA_FILE, "privacy.html")
                .putExtra(WebViewActivity.EXTRA_SHOW_GA_OPTOUT, true);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        Switch allow = activity.findViewById(R.id.cbAllowAnalytics);
        assertEquals(View.VISIBLE, allow.getVisibility());
        // Checked means analytics is allowed. The application is fresh for each test, so it starts
        // opted in.
        assertTrue(allow.isChecked());

        allow.setChecked(false);
        assertTrue(app.isOptOut());
        int hits = app.getTracker().getHits().size();
        // Opening a page adds one hit when analytics is allowed (see the end of the test). While
        // opted out, the count must not change.
        open(WebViewActivity.EXTRA_FILE, "imprint.html");
        assertEquals(hits, app.getTracker().getHits().size());

        allow.setChecked(true);
        open(WebViewActivity.EXTRA_FILE, "imprint.html");
        // Exactly one hit more than before: the opted-out opening added none, and this opening
        // added one.
        assertEquals(hits + 1, app.getTracker().getHits().size());
    }
}
