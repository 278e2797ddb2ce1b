/*
 * Builds one shared Retrofit client for the identify server and uploads an image file as a
 * multipart part through RequestHttpService, returning the raw response body as an Observable. The
 * holder class creates the instance on the first getInstance call, and every later call returns
 * that same object.
 */
package com.renvenia.clicktoread.request;

import com.renvenia.baselib.utils.DeviceUuidFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

//完成网络请求
public class RequestHttp {
    //正式服务器
    private static final String C_IDENTIFY_SERVER = "http://api.identify.example";
    /**
     * Same endpoint that RequestHttpService posts to; CameraTool posts Base64 image bytes to it
     * from a WebView instead of through Retrofit.
     */
    public static final String C_IDENTIFY_IMAGE =  C_IDENTIFY_SERVER + "/identify.htm";                              //识别图片

    public static final String C_WEBSITE_SERVER =   "http://webapi.website.example/NewsPortal";                   //网站服务端服务
    public static final String C_WEBSITE_HOST = "webapi.website.example";
    public static final String C_URL_HOME = C_WEBSITE_SERVER + "/CardIndex.html?SubDivision=app";


    private final RequestHttpService requestHttpService;
    private Retrofit retrofit;

    public static RequestHttp getInstance() {
        return RequestHttp.SingletonHolder.requestHttp;
    }

    private RequestHttp() {
        //okhttp对象
        OkHttpClient.Builder mOkBuilder = new OkHttpClient.Builder();
        //logtor日志打印
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        //retrofit对象
        retrofit = new Retrofit.Builder()
                .client(mOkBuilder.build())
                .baseUrl(C_IDENTIFY_SERVER)
                .addConverterFactory(GsonConverterFactory.create())                         //使用gson转换器
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())                  //使用Rxjava2作为适配器
                .build();
        requestHttpService = retrofit.create(RequestHttpService.class);                     //初始化RequestHttpService层请求
    }


    /**
     * The JVM initialises this holder only when getInstance first reads its field, so the instance
     * is built lazily and exactly once, without locking.
     */
    private static class SingletonHolder {
        private static final RequestHttp requestHttp = new RequestHttp();
    }


    /**
     * 上传图片
     */
    public Observable<ResponseBody> postImage(String path){
        File file = new File(path);

        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        // The server receives the part under the field name "image" with the file's own name; a
        // missing file surfaces only when the request runs, not here.
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);

        Map<String, String> header = DeviceUuidFactory.GetHttpHeaders(false);

        // Nothing is sent until subscription; the call then runs on the IO scheduler and results
        // arrive on the main thread, so subscribers may update views.
        return requestHttpService.postImage(header, body)
                .subscribeOn(Schedulers.io())               //请求网络数据制定线程
                .observeOn(AndroidSchedulers.mainThread()); //返回到主线程（更新UI）
    }

}
