/* Stand-in for DSBridge's X5 DWebView (wendu.x5dsbridge, not served by any registry): Tencent X5 WebView with the `_dsbridge` bridge. */
package wendu.x5dsbridge;

import android.content.Context;
import android.util.AttributeSet;

import com.talbeto.common.view.HddWebView;
import com.tencent.smtt.sdk.WebView;

import wendu.dsbridge.DSBridge;

public class DWebView extends WebView implements HddWebView {
    private final DSBridge bridge = new DSBridge(script -> evaluateJavascript(script, null));

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library's X5 DWebView, the user agent gets no `_dsbridge` marker here.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(bridge, "_dsbridge");
    }

    public void addJavascriptObject(Object obj, String namespace) {
        bridge.addJavascriptObject(obj, namespace);
    }

    @Override
    public void callHandler(String method, Object[] args) {
        bridge.callHandler(method, args);
    }

    @Override
    public void callHandler(String method) {
        bridge.callHandler(method, null);
    }
}
