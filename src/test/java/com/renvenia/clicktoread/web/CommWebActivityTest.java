/*
 * Exercises CommWebActivity and its BaseDsBridgeWebView under Robolectric, reading the shadow
 * WebView's loaded URLs, registered JavaScript interfaces and clients. Every test first calls
 * open, which builds the activity from an intent carrying the page URL plus either a title or the
 * hideTitle flag. Page scripts are played by calling the "_dsbridge" interface directly. The web
 * and chrome clients are driven by hand to simulate load errors, link taps and file inputs. Other
 * checks cover the network-aware refresh, the current-URL filter and blanking the page on destroy.
 */
package com.renvenia.clicktoread.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivatec.webview.dsbridge.BaseDsBridgeWebView;
import com.mivatec.webview.dsbridge.DWebView;
import com.renvenia.clicktoread.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommWebActivityTest {
    private static final String PAGE = "https://pages.example/help.html";
    private CommWebActivity activity;
    private BaseDsBridgeWebView web;

    /**
     * A null title sends hideTitle=true instead of a title. The cast to Serializable gives both
     * branches of the conditional one type for putExtra, so true arrives as a boxed Boolean that
     * getBooleanExtra can read.
     */
    private void open(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommWebActivity.class).putExtra("url", PAGE);
        intent.putExtra(title == null ? "hideTitle" : "title", title == null ? (java.io.Serializable) true : title);
        activity = Robolectric.buildActivity(CommWebActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.mywebview);
    }

    /** Plays the page: a script's call through the bridge. */
    private String pageCalls(String method, String args) {
        // Returns the bridge's JSON reply, for example {"code":0} for a handled call and
        // {"code":-1} for an unknown method, as asserted below.
        return ((DWebView.JsBridge) shadowOf(web).getJavascriptInterface("_dsbridge")).call(method, args);
    }

    @Test
    public void showsThePageWithItsTitleAndClosesFromThePage() {
        open("帮助");
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertEquals("帮助", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title).getVisibility());

        // The payload is wrapped under "data"; this call both answers code 0 and finishes the
        // activity.
        assertEquals("{\"code\":0}", pageCalls("ReturnAndClose", "{\"data\":{}}"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageCallsReachThePlugin() {
        open(null);
        assertEquals(View.GONE, activity.findViewById(R.id.title).getVisibility());

        // The _dscbstub field names the page's callback; the screen this opens is asked to hide
        // its title.
        pageCalls("openWebView", "{\"data\":{\"url\":\"https://pages.example/next.html\"},\"_dscbstub\":\"cb\"}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://pages.example/next.html", next.getStringExtra("url"));
        assertTrue(next.getBooleanExtra("hideTitle", false));

        // An unknown method answers code -1 and leaves the screen open, while goBack below
        // finishes it.
        assertEquals("{\"code\":-1}", pageCalls("noSuchMethod", "{}"));
        assertFalse(activity.isFinishing());
        pageCalls("goBack", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appExtReturnAndCloseCloses() {
        // The activity registers itself as the "AppExt" interface, so a page can call its
        // ReturnAndClose directly; an empty argument is enough to finish it.
        open(null);
        ((CommWebActivity) shadowOf(web).getJavascriptInterface("AppExt")).ReturnAndClose("");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorShowsTheMaskAndRefreshReloads() {
        open(null);
        View mask = activity.findViewById(R.id.mask);
        // Reporting a load error to the web client shows the mask over the page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", PAGE);
        assertEquals(View.VISIBLE, mask.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // With no active network, a refresh leaves the mask visible, so the refresh checks
        // connectivity before it reloads.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.refresh_btn).performClick();
        assertEquals(View.VISIBLE, mask.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(up);
        // Loading about:blank first changes the last-loaded URL, so the PAGE check below proves
        // that the refresh reloaded the activity's original address.
        web.loadUrl("about:blank");
        activity.findViewById(R.id.refresh_btn).performClick();
        assertEquals(View.GONE, mask.getVisibility());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void telAndSmsLinksGoToTheSystem() {
        open(null);
        // A tel: link is taken over (true) and started as an intent with the same URI. "SMS:" in
        // capitals is also taken, while an https link returns false and is left for the WebView to
        // load.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getData().toString());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "SMS:10086"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pages.example/x.html"));

        // with no app for the number the link is still taken, and the screen stays
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities(true), Robolectric throws when no activity matches the intent, so a
        // true result here shows that the failed start is caught inside the handler.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
    }

    @Test
    public void fileInputGetsThePickedFile() {
        open(null);
        List<Uri[]> answers = new ArrayList<>();
        // The callback collects its answers in a list; the null chooser parameters are accepted,
        // and the picker is opened for a result with ACTION_GET_CONTENT.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri file = Uri.parse("content://files.example/doc/1");
        // Delivering RESULT_OK with one data URI hands that URI back to the page as a one-element
        // array.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, answers.get(0));
    }

    @Test
    public void currentUrlKeepsOnlyWebAddresses() {
        open(null);
        // A file: address is not stored, so getCurrUrl still gives the loaded page, while the http
        // address below replaces it.
        web.setCurrUrl("file:///android_asset/failure.html");
        assertEquals(PAGE, web.getCurrUrl());
        web.setCurrUrl("http://pages.example/a.html");
        assertEquals("http://pages.example/a.html", web.getCurrUrl());
    }

    @Test
    public void destroyBlanksThePage() {
        open(null);
        activity.finish();
        // onDestroy is called directly after finish so that the destroy handling runs, and it
        // loads about:blank into the WebView.
        activity.onDestroy();
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }
}
