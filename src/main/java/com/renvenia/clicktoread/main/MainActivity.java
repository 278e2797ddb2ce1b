/*
 * Runs the app's main screen as a WebView that loads the remote home page with device headers and
 * lets page script call this activity as "AppExt": to open the camera, look up a recognition
 * result, open the privacy page or open the app-market page. A captured or picked image reaches
 * ImageSelectorCallback or onActivityResult, whose file path goes to the presenter's discernImage.
 * onImageDiscernOk queries the result for an image id. onGetDiscernResult stores that result in
 * DataCenter and opens DiscernResultActivity, setting isToDiscernBack so that onResume reloads the
 * home page on return. Leaving the app takes two back presses within two seconds.
 */
package com.renvenia.clicktoread.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.renvenia.baselib.base.BaseMvpActivity;
import com.renvenia.baselib.custom.CustomToast;
import com.renvenia.baselib.helper.MediaPlayHelper;
import com.renvenia.baselib.utils.DeviceUuidFactory;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.data.DataCenter;
import com.renvenia.clicktoread.entity.DialogueInfo;
import com.renvenia.clicktoread.entity.ImageDiscern;
import com.renvenia.clicktoread.mvp.MainContract;
import com.renvenia.clicktoread.mvp.MainPresenterImpl;
import com.renvenia.clicktoread.utils.AvoidRepeatClickUtils;
import com.renvenia.clicktoread.utils.GlideEngine;
import com.renvenia.clicktoread.utils.SpDataUtils;
import com.renvenia.clicktoread.web.CommWebActivity;
import com.dallelix.sweetcamera.CameraActivity2;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorModelExt;
import com.luck.picture.lib.camera.CustomCameraView;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseMvpActivity<MainContract.Presenter> implements MainContract.View, View.OnClickListener {
    /**
     * Assigned in initView; onResume also reloads through it, so initView must run before the
     * first onResume.
     */
    WebView webView;
    private AvoidRepeatClickUtils avoidRepeatClickUtils;


    /**
     * Request code for CameraActivity2; onActivityResult acts only on results carrying this code.
     */
    protected final int REQUEST_CAMERA_CODE = 1000;     // 自定义相机调用结果标记
    protected final int REQUEST_GALLERY_CODE = 1001;    // 调用相册结果标记
    protected final int REQUEST_DETAILHTML_CODE = 1010; // 调用详情页标记
    protected final int RESULT_HOMEHTML_CODE = 1011;    // 被调用回到主页标记
    protected final int RESULT_SEARCHHTML_CODE = 1012;  // 被调用到检索页标记
    protected final int RESULT_THIRDPARTYSITE_CODE = 1020;  // 调用三方网站页标记
    /**
     * Set when the result screen is opened, then read and cleared by the next onResume.
     */
    private boolean isToDiscernBack;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long mBackPressed;

    @Override
    public MainContract.Presenter createPresenter() {
        return new MainPresenterImpl();
    }

    /**
     * Seconds since midnight of the last accepted camera request; onNewCreate resets it to 0.
     */
    private int LastShowCameraTime = 0;
    /**
     * Called from page script as AppExt.AppShowCamera; it accepts at most one camera request per
     * span of more than 5 seconds.
     */
    @JavascriptInterface
    public void AppShowCamera(String Url,String Hash) {
        Calendar rightNow = Calendar.getInstance();
        // Seconds since midnight, from 0 to 86399; for example, 10:15:30 gives (10*60+15)*60+30 =
        // 36930.
        int nowTime = (rightNow.get(Calendar.HOUR_OF_DAY)*60 + rightNow.get(Calendar.MINUTE))*60+rightNow.get(Calendar.SECOND);
        {
            // Compares the gap in both directions, so it works like an absolute difference. With
            // the last request at 36930, a call at 36934 (gap 4) is dropped and one at 36936 (gap
            // 6) is accepted; a wrap past midnight gives a large gap and passes.
            if(nowTime- LastShowCameraTime > 5 || LastShowCameraTime- nowTime > 5) {
                LastShowCameraTime = nowTime;
                {
                    // openCamera also applies its own 800 ms repeat-click guard on top of this
                    // throttle.
                    openCamera();
                }

            }
        }
    }

    /**
     * Passes the page-supplied id straight to the presenter; the answer comes back through
     * onGetDiscernResult.
     */
    @JavascriptInterface
    public void AppClickToRead(String id,String Hash) {
        getPresenter().queryDiscernResult(id);
    }

    @JavascriptInterface
    public void AppPrivacyPolicy(String title) {
        CommWebActivity.start(this,"https://webapi.app-service.example/ReadApp/PrivacyPolicy_APP.html",title);
    }
    @JavascriptInterface
    public void AppMarketDetails(String name) {
        // An empty name opens the market page for this app's own package; name must be non-null,
        // since isEmpty is called on it.
        Uri uri = Uri.parse( "market://details?id=" +  (name.isEmpty() ? getPackageName() : name) );
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }


    @Override
    protected void initView() {
        webView = findViewById(R.id.web_content);
        // Both callbacks act only when the text after the URL's last dot contains ".htm". For
        // example, "index.html?x=1" matches and "a.png" does not, so failed images or scripts
        // don't replace the page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int i, String s, String url) {         //处理错误，提示刷新重试
                super.onReceivedError(webView, i, s, url);

                int indexof = url.lastIndexOf(".");
                if (indexof != -1 && url.substring(indexof).toLowerCase().contains(".htm")) {
                    // Swaps in the bundled failure page and passes the failed address as its url
                    // query parameter.
                    MainActivity.this.webView.loadUrl("file:///android_asset/failure.html?url="+url);
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {                      //网页加载完成后去掉背景
                super.onPageFinished(view, url);
                int indexof = url.lastIndexOf(".");
                if (indexof != -1 && url.substring(indexof).toLowerCase().contains(".htm")) {
                    // Alpha 0 makes the view transparent once an HTML page finishes, so the splash
                    // image set below stops showing through.
                    MainActivity.this.webView.setBackgroundColor(0x00FFFFFF);
                }
            }
        });
        webView.setBackgroundColor(Color.argb(255, 1, 153, 254));                       //先给个蓝色背景
        webView.setBackgroundResource(R.drawable.img_splash);                           //启动时使用大背景图
        getWindow().setBackgroundDrawableResource(R.drawable.img_splash);               //启动时使用大背景图
        // The page script and the AppExt bridge both need JavaScript enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);                               // 混合内容兼容模式
        }
        // Page script reaches the four @JavascriptInterface methods of this activity as
        // AppExt.<name>.
        webView.addJavascriptInterface(this, "AppExt");                                //注册到AppExt以支持Html调用

        // Initialised with this activity before the first header request; onResume later reuses
        // GetHttpHeaders without opening it again.
        DeviceUuidFactory.Open(this);
        Map<String,String> headers = DeviceUuidFactory.GetHttpHeaders(true);
        webView.loadUrl("https://webapi.app-service.example/ReadApp/index.html", headers);            //加载HTML

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {                                              //字图标的TabBar颜色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // 设置状态栏为白色，字体为黑色
        }
    }

    @Override
    protected void onNewCreate() {
        // Resets the camera throttle, then shows the terms dialog if agreement is not yet stored;
        // the empty dismiss listener leaves the handling of agree or exit to the dialog itself.
        LastShowCameraTime = 0;
        if (!SpDataUtils.isAgreeTerm()) {
            ServiceTermDialog.showServiceTerm(MainActivity.this, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the home page once after returning from DiscernResultActivity, so the page does
        // not keep the state it had before recognition.
        if (isToDiscernBack) {
            isToDiscernBack = false;

            Map<String,String> headers = DeviceUuidFactory.GetHttpHeaders(true);
            webView.loadUrl("https://webapi.app-service.example/ReadApp/index.html", headers);            //加载HTML
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any audio and drops its listener while the activity is not in front.
        MediaPlayHelper.getInstance().stopPlay();
        MediaPlayHelper.getInstance().removeOnSoundPlayListener();
    }

    /**
     * Single-image gallery pick with compression; the result goes to ImageSelectorCallback, which
     * reads the compressed path.
     */
    private void openAlbum() {

        PictureSelector.create(oThis)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isCompress(true)
                .selectionMode(PictureConfig.SINGLE)
                .isWeChatStyle(true)
                .isSingleDirectReturn(true)
                .isUseCustomCamera(true)
                .forResult(new ImageSelectorCallback());
    }


    /**
     * 是否连续点击
     */
    private boolean isRepeatClick() {
        // Created lazily with an 800 ms window; taps closer together than that count as repeats.
        if (avoidRepeatClickUtils == null) {
            avoidRepeatClickUtils = new AvoidRepeatClickUtils(800);
        }
        return avoidRepeatClickUtils.isDoubleClick();
    }

    private void openCamera() {
        if (isRepeatClick()) { return; }

        // Configures PictureSelectorModelExt for a single photo at compress quality 98, with a
        // capture-only button; the result goes to the same ImageSelectorCallback as the gallery.
        PictureSelector pictureSelector = PictureSelector.create(oThis);
        PictureSelectorModelExt pictureSelectorModelExt = new PictureSelectorModelExt( pictureSelector,PictureMimeType.ofImage(), true);
        pictureSelectorModelExt
                .imageEngine(GlideEngine.createGlideEngine())
                .isCompress(true)
                .compressQuality(98)
                .cutOutQuality(98)
                .isCamera(true)
                .selectionMode(PictureConfig.SINGLE)
                .isWeChatStyle(false)
                .isSingleDirectReturn(true)
                .isUseCustomCamera(false)
                .setButtonFeatures(CustomCameraView.BUTTON_STATE_ONLY_CAPTURE)
                .forResult(new MainActivity.ImageSelectorCallback());
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public void onImageDiscernOk(String imageId) {
        // 查询识别结果
        getPresenter().queryDiscernResult(imageId);

    }

    /**
     * The result is stored even when imageId is empty; only a non-empty id opens the result screen
     * and marks the home page for reload.
     */
    @Override
    public void onGetDiscernResult(ImageDiscern result, String imageId) {
        DataCenter.get().init(result);
        if (!TextUtils.isEmpty(imageId)) {
            isToDiscernBack = true;
            startActivity(new Intent(oThis, DiscernResultActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-cancelled result must carry data. The "isFromGallery" extra, or an empty
        // "ImagePath", falls back to the album picker; any other path is sent for recognition.
        if (requestCode == REQUEST_CAMERA_CODE) {
            if (resultCode == RESULT_CANCELED) { return; }
            if (data.getBooleanExtra("isFromGallery",false)) { openAlbum(); }      //相机那边要求打开相册
            else
            {
                String ImgPath = data.getStringExtra("ImagePath");
                if(ImgPath.isEmpty()) openAlbum();
                else getPresenter().discernImage(ImgPath);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses count as an exit when they fall within 2000 ms. For example, presses at
        // 10000 and 11500 exit; a second press at 12500 instead shows the toast again and restarts
        // the window.
        long t = System.currentTimeMillis();
        if (t - mBackPressed < 2000) {
            super.onBackPressed();
            // Ends the whole process after the activity finishes, not just this screen.
            System.exit(0);
        } else {
            CustomToast.showToast("再按一次退出程序");
            mBackPressed = System.currentTimeMillis();
        }
    }


    /**
     * Takes only the first selected item; a null or empty list and a cancel both do nothing.
     */
    class ImageSelectorCallback implements OnResultCallbackListener<LocalMedia> {

        @Override
        public void onResult(List<LocalMedia> result) {
            if (result != null && result.size() > 0) {
                LocalMedia localMedia = result.get(0);
                // The compressed path is available because both selector setups call
                // isCompress(true).
                String path = localMedia.getCompressPath();
                getPresenter().discernImage(path);
            }

        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Returns true for an empty array, because no entry is denied.
     */
    private boolean  hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // CameraActivity2 is started before the grant results are checked, so it opens whatever
        // the user chose; the toast follows if the code is not 1024 or anything was denied.
        startActivityForResult(new Intent(this, CameraActivity2.class), REQUEST_CAMERA_CODE);
        if (requestCode != 1024 || !hasAllPermissionsGranted(grantResults)) {
            Toast.makeText(this,"应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。"
                    , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Collects the storage and camera permissions not yet granted. With none missing it opens
     * CameraActivity2 directly; otherwise it requests them with code 1024, and
     * onRequestPermissionsResult continues from there.
     */
    private void StartCameraAndRequestPermission() {
        List<String> permissionList = new ArrayList<>();
        checkSelfPermission(Manifest.permission.READ_PHONE_STATE);//手机识别信息
        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//读取内存卡
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {// 写入内存卡
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {// 摄像头
            permissionList.add(Manifest.permission.CAMERA);
        }
        if(permissionList.size() == 0)
        {
            startActivityForResult(new Intent(this, CameraActivity2.class), REQUEST_CAMERA_CODE);
        }
        else
        {
            String[] permissions = new String[permissionList.size()];
            permissionList.toArray(permissions);
            requestPermissions(permissions, 1024);
        }
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    private void goToEvaluation(DialogueInfo info) {
        Intent intent = new Intent(this, EvaluationActivity.class);
        // DialogueInfo travels under the "data" key, so EvaluationActivity must read it back with
        // that key.
        intent.putExtra("data", info);
        startActivity(intent);
    }
}
