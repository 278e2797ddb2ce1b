/*
 * Drives MainActivity's routes into recognition against the TestSupport server. These are the
 * camera, the gallery, an ImagePath result and opening a known id. The home WebView's headers,
 * error page, back handling and links are checked too. setUp makes the server available and
 * pre-sets the terms agreement before the activity is built. Picker screens are never run: deliver
 * calls the picture selector's static result listener directly. Each recognition route is expected
 * to fill DataCenter, close the loading dialog and start DiscernResultActivity.
 */
package com.renvenia.clicktoread.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.luck.picture.lib.PictureSelectorCameraEmptyActivity;
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.renvenia.clicktoread.TestSupport;
import com.renvenia.clicktoread.data.DataCenter;
import com.renvenia.clicktoread.utils.SpDataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Called before the activity is built so the server that TestSupport provides exists
        // before any request is made.
        TestSupport.serverUrl();
        SpDataUtils.setAgreeTerm(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private File page(String name, int lines) throws Exception {
        return TestSupport.pageImage(new File(main.getExternalFilesDir(null), name), lines);
    }

    /** Plays the part of the camera or gallery screen: hands back the (compressed) photo. */
    private static void deliver(File photo) {
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setCompressPath(photo.getPath());
        List<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // The static listener must already be set; in these tests that happens by opening the
        // camera or gallery first.
        PictureSelectionConfig.listener.onResult(result);
    }

    private void assertResultScreenOpens(int lines) {
        // Recognition completes asynchronously, so the test waits until a started activity is
        // queued before taking it.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscernResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(lines, DataCenter.get().getDialogueInfoList().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void photographedPageOpensTheResult() throws Exception {
        main.AppShowCamera("", "");
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(PictureSelectorCameraEmptyActivity.class.getName(), camera.getComponent().getClassName());

        File photo = page("camera.png", 3);
        deliver(photo);
        assertResultScreenOpens(3);
        // The photo lives in the app's external files directory and is gone after recognition,
        // whereas uploadOutsideTheAppStorageIsKept shows that a file elsewhere survives.
        assertFalse(photo.exists());
    }

    @Test
    public void albumPageOpensTheResult() throws Exception {
        // A camera-request result carrying isFromGallery leads to the gallery picker instead of a
        // recognition.
        main.onActivityResult(main.REQUEST_CAMERA_CODE, Activity.RESULT_OK, new Intent().putExtra("isFromGallery", true));
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(PictureSelectorWeChatStyleActivity.class.getName(), gallery.getComponent().getClassName());

        deliver(page("album.png", 2));
        assertResultScreenOpens(2);
    }

    @Test
    public void squareCameraPhotoOpensTheResult() throws Exception {
        File photo = page("square.png", 4);
        // An ImagePath extra is recognised directly, with no picker in between.
        main.onActivityResult(main.REQUEST_CAMERA_CODE, Activity.RESULT_OK, new Intent().putExtra("ImagePath", photo.getPath()));
        assertResultScreenOpens(4);
    }

    @Test
    public void recognisedPageOpensById() throws Exception {
        File photo = page("byid.png", 2);
        // The page is recognised once up front to obtain a server ID, and is then opened by that
        // ID alone.
        String id = new org.json.JSONObject(TestSupport.recognise(photo)).getString("ID");

        main.AppClickToRead(id, "");
        assertResultScreenOpens(2);
        assertEquals(id, DataCenter.get().getImageId());
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        // A text file sent as an image gets an error reply. Its message is shown as a toast, the
        // loading dialog closes and no screen is started.
        File notAnImage = new File(main.getExternalFilesDir(null), "note.txt");
        Files.write(notAnImage.toPath(), "no picture here".getBytes());
        main.getPresenter().discernImage(notAnImage.getPath());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        TestSupport.waitFor(() -> "图片无法识别".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void uploadOutsideTheAppStorageIsKept() throws Exception {
        File outside = TestSupport.pageImage(Files.createTempDirectory("page").resolve("outside.png").toFile(), 1);
        main.getPresenter().discernImage(outside.getPath());
        assertResultScreenOpens(1);
        assertTrue(outside.exists());
    }

    private android.webkit.WebView homeView() {
        // The home WebView is held by main.webView and reached through getView().
        return (android.webkit.WebView) main.webView.getView();
    }

    @Test
    public void homePageLoadsWithTheAppHeadersAndItsInterface() {
        android.webkit.WebView web = homeView();
        assertEquals("https://webapi.app-service.example/ReadApp/index.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("com.renvenia.clicktoread", shadowOf(web).getLastAdditionalHttpHeaders().get("AppID"));
        assertTrue(shadowOf(web).getJavascriptInterface("AppExt") == main);

        String page = "https://webapi.app-service.example/ReadApp/index.html";
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP. A failing home page is replaced by the
        // bundled failure page, with the original address as its url parameter.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", page);
        assertEquals("file:///android_asset/failure.html?url=" + page, shadowOf(web).getLastLoadedUrl());

        // The first back press only warns with a toast and leaves the activity running.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void returningFromTheResultReloadsTheHome() throws Exception {
        // After a discern result has been delivered, a pause and resume reloads the home page even
        // though the view had moved to about:blank.
        main.onGetDiscernResult(DataCenter.get().getData(), "7");
        android.webkit.WebView web = homeView();
        web.loadUrl("about:blank");
        main.onPause();
        main.onResume();
        assertEquals("https://webapi.app-service.example/ReadApp/index.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void homePageOpensThePrivacyPageAndTheMarket() {
        main.AppPrivacyPolicy("隐私政策");
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(com.renvenia.clicktoread.web.CommWebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        assertEquals("https://webapi.app-service.example/ReadApp/PrivacyPolicy_APP.html", privacy.getStringExtra("url"));

        // An empty package name falls back to this app's own package in the market link; any other
        // name is used as given.
        main.AppMarketDetails("");
        assertEquals("market://details?id=com.renvenia.clicktoread", shadowOf(main).getNextStartedActivity().getDataString());
        main.AppMarketDetails("com.example.other");
        assertEquals("market://details?id=com.example.other", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
