/*
 * Checks the network layer's rules without a live server. HttpResultFunc returns Data only when
 * Code is "0" and otherwise raises an ApiException carrying Msg. ExceptionHelper turns each
 * failure type into a fixed user message. HeaderInterceptor adds the app headers to every request,
 * which a recording interceptor captures before it returns a made-up 200 response.
 */
package com.renvenia.baselib.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renvenia.baselib.retrofit.interceptor.HeaderInterceptor;
import com.renvenia.baselib.retrofit.model.ApiException;
import com.renvenia.baselib.retrofit.model.HttpResult;
import com.renvenia.baselib.retrofit.utils.ExceptionHelper;
import com.renvenia.baselib.retrofit.utils.HttpResultFunc;
import com.renvenia.baselib.utils.DeviceUuidFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class RetrofitRulesTest {

    private static HttpResult<String> parse(String json) {
        // The TypeToken keeps the generic Data type as String; the JSON keys Code, Data and Msg
        // match HttpResult's fields.
        return new Gson().fromJson(json, new TypeToken<HttpResult<String>>() {}.getType());
    }

    @Test
    public void onlyCodeZeroYieldsTheData() throws Exception {
        // Code is a string here, and "0" is the only value that yields Data.
        assertEquals("page", new HttpResultFunc<String>().apply(parse("{\"Code\":\"0\",\"Data\":\"page\"}")));
        try {
            new HttpResultFunc<String>().apply(parse("{\"Code\":\"1\",\"Msg\":\"识别结果不存在\"}"));
            fail();
        } catch (ApiException e) {
            // For an ApiException the message shown is the server's Msg as it stands.
            assertEquals("识别结果不存在", ExceptionHelper.handleException(e));
        }
    }

    @Test
    public void failuresBecomeMessages() {
        // Timeouts, refused connections and parse errors each map to a fixed text, an HTTP error
        // adds its status code in parentheses, and any other exception gives the fallback text.
        assertEquals("网络连接超时，请稍后重试", ExceptionHelper.handleException(new SocketTimeoutException()));
        assertEquals("网络连接失败，请检查网络", ExceptionHelper.handleException(new ConnectException()));
        assertEquals("数据解析错误", ExceptionHelper.handleException(new JsonSyntaxException("x")));
        assertEquals("服务器异常(500)", ExceptionHelper.handleException(new HttpException(retrofit2.Response.error(500,
                ResponseBody.create(MediaType.parse("text/plain"), "")))));
        assertEquals("未知错误", ExceptionHelper.handleException(new IllegalStateException()));
    }

    @Test
    public void everyRequestCarriesTheAppHeaders() throws Exception {
        // The headers are read through DeviceUuidFactory, so it must be opened on the application
        // first.
        DeviceUuidFactory.Open(RuntimeEnvironment.getApplication());
        AtomicReference<Request> sent = new AtomicReference<>();
        // Interceptors run in the order added, so this one sees the request after
        // HeaderInterceptor has changed it and answers without going to the network.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor()).addInterceptor(chain -> {
            sent.set(chain.request());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build();
        }).build();
        // Closing the response releases its body.
        client.newCall(new Request.Builder().url("http://127.0.0.1/x").build()).execute().close();

        Request request = sent.get();
        assertEquals("com.renvenia.clicktoread", request.header("AppID"));
        // UserID and DeviceID both carry the same id from GetUserId.
        assertEquals(DeviceUuidFactory.GetUserId(), request.header("UserID"));
        assertEquals(DeviceUuidFactory.GetUserId(), request.header("DeviceID"));
        assertEquals("50", request.header("VerCode"));
        // UserHash is two runs of digits joined by a hyphen.
        assertTrue(request.header("UserHash").matches("\\d+-\\d+"));
        assertEquals("no", request.header("PrivacyPolicy"));
        // As with GetHttpHeaders(false), the interceptor sends the policy answer but no OpenCount.
        assertNull(request.header("OpenCount"));
    }
}
