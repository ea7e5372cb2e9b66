/* Stand-in for DSBridge's dispatch (wendu.dsbridge, not served by any registry): the `_dsbridge` JS object shared by both DWebViews. */
package wendu.dsbridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unlike the library, this bridge registers no internal `_dsb` namespace (dsinit, hasNativeMethod,
 * returnValue), so such page calls get the not-declared reply, and callHandler neither queues
 * calls until the page is ready nor accepts a return-value handler.
 */
public class DSBridge {
    private static final String TAG = DSBridge.class.getSimpleName();

    /** Evaluates a script in the web view; always called on the main thread. */
    public interface Js {
        void eval(String script);
    }

    private final Map<String, Object> objects = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicInteger callbackId = new AtomicInteger();
    private final Js js;

    public DSBridge(Js js) {
        this.js = js;
    }

    public void addJavascriptObject(Object obj, String namespace) {
        objects.put(namespace == null ? "" : namespace, obj);
    }

    /** Page entry: method = "name" or "namespace.name"; argStr = {"data":..., "_dscbstub":"cb"}. */
    @JavascriptInterface
    public String call(String method, String argStr) {
        int dot = method.lastIndexOf('.');
        Object obj = objects.get(dot < 0 ? "" : method.substring(0, dot));
        String name = method.substring(dot + 1);
        JSONObject arg = argStr == null ? null : JSON.parseObject(argStr);
        Object data = arg == null ? null : arg.get("data");
        String cb = arg == null ? null : arg.getString("_dscbstub");
        try {
            Method m = obj == null ? null : find(obj, name, Object.class, CompletionHandler.class);
            if (m != null) {
                m.invoke(obj, data, new CompletionHandler<Object>() {
                    @Override
                    public void complete(Object retValue) {
                        // The library also deletes the page's callback function after a final
                        // complete; this stub leaves it defined.
                        reply(cb, retValue, true);
                    }

                    @Override
                    public void complete() {
                        reply(cb, null, false);
                    }

                    @Override
                    public void setProgressData(Object value) {
                        reply(cb, value, true);
                    }
                });
                return result(0, null, false);
            }
            m = obj == null ? null : find(obj, name, Object.class);
            if (m != null) {
                return result(0, m.invoke(obj, data), true);
            }
            return result(-1, "Method " + method + " is not declared", true);
        } catch (Exception e) {
            Log.e(TAG, "call " + method, e);
            return result(-1, "Call " + method + " failed: " + e, true);
        }
    }

    public void callHandler(String method, Object[] args) {
        JSONObject info = new JSONObject();
        info.put("method", method);
        info.put("data", JSON.toJSONString(args == null ? new Object[0] : args));
        info.put("callbackId", callbackId.incrementAndGet());
        post("window._handleMessageFromNative(" + info.toJSONString() + ")");
    }

    private void reply(String cb, Object value, boolean hasData) {
        if (cb != null) {
            post(cb + "(" + result(0, value, hasData) + ")");
        }
    }

    private void post(String script) {
        main.post(() -> js.eval(script));
    }

    private static String result(int code, Object data, boolean hasData) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        if (hasData) {
            r.put("data", data);
        }
        return JSON.toJSONString(r);
    }

    private static Method find(Object obj, String name, Class<?>... params) {
        try {
            Method m = obj.getClass().getMethod(name, params);
            return m.isAnnotationPresent(JavascriptInterface.class) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
