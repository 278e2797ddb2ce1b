/*
 * Lets page scripts call registered Java objects and get answers back. The page's single entry
 * point is JsBridge, which WebView calls on its own bridge thread rather than the main thread;
 * call splits the name into namespace and method, looks the object up in
 * javaScriptNamespaceInterfaces, picks a method through findMethod and invokes it with the
 * request's data and a PageCompletionHandler. Answers return through that handler's send, which
 * builds a script and runs it through evaluateJavascript on the main thread. The logger is static,
 * so every instance shares it.
 */
package com.mivatec.webview.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mivatec.webview.baseinterface.CompletionHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a JavaScript bridge. Java objects are registered under a namespace; a page calls
 * one of their @JavascriptInterface methods of the form (Object params, CompletionHandler handler)
 * through the "_dsbridge" interface:
 * <pre>_dsbridge.call("namespace.method", '{"data": params, "_dscbstub": "callbackName"}')</pre>
 * (the plain method name for the "" namespace). The method answers through the handler; each
 * value is passed to window[callbackName] in the page, and complete() also deletes that callback.
 */
public class DWebView extends WebView {
    public interface DWebviewLog {
        void log(String message);
    }

    private static final String BRIDGE_NAME = "_dsbridge";
    private static DWebviewLog sLog;
    /**
     * Keyed by namespace, with "" for objects added without one; a later object under the same
     * namespace replaces the earlier one.
     */
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    /**
     * Used by runOnMainThread to post scripts when a handler answers from another thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Registered from every constructor, so each instance exposes the same single interface
        // name to the page.
        super.addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
    }

    /**
     * The one interface the page sees.
     */
    public class JsBridge {
        @JavascriptInterface
        public String call(String methodName, String args) {
            return DWebView.this.call(methodName, args);
        }
    }

    public static void setCustomLogcat(DWebviewLog log) {
        sLog = log;
    }

    private static void log(String message) {
        if (sLog != null) {
            sLog.log(message);
        }
    }

    public void addJavascriptObject(Object object, String namespace) {
        if (object != null) {
            javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
        }
    }

    public Map<String, Object> getJavaScriptNamespaceInterfaces() {
        // Returns the live map, so a caller that changes it changes what the page can reach.
        return javaScriptNamespaceInterfaces;
    }

    /**
     * Runs the script in the page, on the main thread.
     */
    public void evaluateJavascript(final String script) {
        // WebView must be used on the main thread, while page calls arrive on the bridge thread,
        // so scripts are posted there unless the caller is already on it.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DWebView.super.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * No full-screen custom view is ever shown through this bridge.
     */
    public boolean isCustomViewShowing() {
        return false;
    }

    public void hideCustomView() {
    }

    /**
     * Dispatches a page call; the answer is {"code":0} when the method was found and called,
     * {"code":-1} otherwise.
     */
    String call(String methodName, String args) {
        String namespace = "";
        // Splits at the last dot: "user.profile.get" gives namespace "user.profile" and method
        // "get"; a name with no dot, or one whose only dot is at index 0, keeps the "" namespace
        // and the whole name.
        int dot = methodName.lastIndexOf('.');
        if (dot > 0) {
            namespace = methodName.substring(0, dot);
            methodName = methodName.substring(dot + 1);
        }
        Object target = javaScriptNamespaceInterfaces.get(namespace);
        Method method = target == null ? null : findMethod(target, methodName);
        if (method == null) {
            log("Js bridge called, but no such method: " + (namespace.isEmpty() ? "" : namespace + ".") + methodName);
            return "{\"code\":-1}";
        }
        Object data = null;
        String callback = null;
        try {
            // Null or empty args count as "{}"; if the JSON can't be parsed, data and callback
            // stay null and the method is still invoked, only without a way to answer.
            JSONObject json = new JSONObject(args == null || args.isEmpty() ? "{}" : args);
            data = json.opt("data");
            // Without "_dscbstub" the callback is null, so send drops every answer from the
            // handler.
            callback = json.optString("_dscbstub", null);
        } catch (JSONException e) {
            log("Js bridge call with bad arguments: " + args);
        }
        try {
            // Any failure here, including an exception thrown inside the target method, is
            // reported to the page as code -1.
            method.invoke(target, data, new PageCompletionHandler(callback));
            return "{\"code\":0}";
        } catch (Exception e) {
            log("Js bridge call of " + methodName + " failed: " + e);
            return "{\"code\":-1}";
        }
    }

    private static Method findMethod(Object target, String name) {
        for (Method method : target.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // A method must match by name, carry @JavascriptInterface and declare exactly (Object,
            // CompletionHandler); getMethods lists only public methods, inherited ones included,
            // and the first match wins.
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)
                    && types.length == 2 && types[0] == Object.class && types[1] == CompletionHandler.class) {
                return method;
            }
        }
        return null;
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private class PageCompletionHandler implements CompletionHandler<Object> {
        private final String callback;

        PageCompletionHandler(String callback) {
            this.callback = callback;
        }

        @Override
        public void complete() {
            send(null, true);
        }

        @Override
        public void complete(Object value) {
            send(value, true);
        }

        @Override
        public void setProgressData(Object value) {
            send(value, false);
        }

        private void send(Object value, boolean done) {
            if (callback == null) {
                return;
            }
            // Quoting turns the callback name into a JavaScript string literal for the window
            // lookup.
            String json = JSONObject.quote(callback);
            // Strings are quoted and other values go in as their toString, so a JSONObject or
            // number lands as a literal; e.g. "ok" for callback cb1 with done gives
            // if(window["cb1"]){window["cb1"]("ok");delete window["cb1"];}.
            String valueJson = value == null ? "null" : (value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value));
            // Progress values leave the callback in place for later values, a final value deletes
            // it after the call, and the window check skips a callback the page no longer has.
            evaluateJavascript("if(window[" + json + "]){window[" + json + "](" + valueJson + ");"
                    + (done ? "delete window[" + json + "];" : "") + "}");
        }
    }
}
