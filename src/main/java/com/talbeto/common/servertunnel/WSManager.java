/*
 * Keeps one process-wide OkHttp WebSocket to a configured URL, reconnects after it closes or
 * fails, and passes text frames and connection state to registered listeners. init closes any
 * previous socket, builds a client that pings every 10 seconds, sets running and calls connect.
 * connect checks and sets status under the class lock so only one socket is opened at a time.
 * WsListener ignores events from sockets other than the current mWebSocket. Its onClosed and
 * onFailure reset status, notify listeners and schedule connect one second later on a main-looper
 * Handler. shutdown clears running, so those scheduled reconnects return at once.
 */
package com.talbeto.common.servertunnel;

import android.os.Handler;

import com.talbeto.common.AppApplication;
import com.talbeto.common.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WSManager {

    private final String TAG = "WSManager";
    private static WSManager sInstance;
    private OkHttpClient mClient;
    private WebSocket mWebSocket;
    private String mWbSocketUrl;
    private ArrayList<WebSocketDataListener> dataListeners;
    private Handler handler;
    /**
     * connect refuses to start while status is 1 or 9; the close and failure callbacks and
     * shutdown put it back to 0.
     */
    private volatile int status = 0;//0: none, 1:连接中, 9:open
    /**
     * Set when the socket opens and on every text frame, keep-alive frames included.
     */
    private volatile long lastReceived;
    /**
     * Set by init and cleared by shutdown; connect returns at once while it is false.
     */
    private volatile boolean running;//整个wsmanager需要初始化/停止

    /**
     * The first call builds the instance and binds its Handler to the application's main looper,
     * so AppApplication must already be available; reconnects posted later run on that main
     * thread.
     */
    public static WSManager getInstance() {
        if (sInstance == null) {
            synchronized (WSManager.class) {
                if (sInstance == null) {
                    sInstance = new WSManager();
                    sInstance.dataListeners = new ArrayList<>();
                    sInstance.handler = new Handler(AppApplication.getInstance().getMainLooper());
                }
            }
        }
        return sInstance;
    }

    public int getStatus() {
        return status;
    }

    public interface WebSocketDataListener {
        public void onWebSocketData(String data);

        public void onStatusChange(boolean isConnected);
    }

    /**
     * Must run before connect can do anything, because it sets the URL and client that connect
     * uses. shutdown sets status back to 0, so the connect below passes the status check.
     */
    public void init(String url) {
        Logger.trace(TAG, "init:" + url);
        shutdown();
        mWebSocket = null;//旧连接此后的回调不再影响新连接
        mWbSocketUrl = url;
        Logger.trace(TAG, "mWbSocketUrl=" + mWbSocketUrl);
        mClient = new OkHttpClient.Builder()
                .pingInterval(10, TimeUnit.SECONDS).build();
        running = true;
        connect();
    }

    private void connect() {
        Logger.trace(TAG, "connect:");
        if (!running) {
            return;
        }
        // Doing the check and the set under one lock means that when a reconnect is posted twice,
        // the second call sees status 1 and returns.
        synchronized (WSManager.class) {
            if (status == 1 || status == 9) {
                Logger.trace(TAG, "connect, wrong status, will return: " + status);
                return;
            }
            status = 1;
            Request request = new Request.Builder()
                    .url(mWbSocketUrl)
                    .build();
            Logger.trace(TAG, "connect, newWebSocket");
            // mWebSocket is set here, before onOpen, so callbacks for this socket already pass the
            // identity checks in WsListener.
            mWebSocket = mClient.newWebSocket(request, new WsListener());
        }
    }

    /**
     * Called from WsListener callbacks, so listeners run on the thread that delivers those
     * callbacks; null entries are pruned along the way.
     */
    private void onWSDataChanged(final String data) {
        Iterator<WebSocketDataListener> iterator = dataListeners.iterator();
        while (iterator.hasNext()) {
            WebSocketDataListener item = iterator.next();
            if (item == null) {
                iterator.remove();
                continue;
            }
            item.onWebSocketData(data);
        }
    }

    private void onStatusChange(boolean isConnected) {
        Iterator<WebSocketDataListener> iterator = dataListeners.iterator();
        while (iterator.hasNext()) {
            WebSocketDataListener item = iterator.next();
            if (item == null) {
                iterator.remove();
                continue;
            }
            item.onStatusChange(isConnected);
        }
    }

    public void send(final String data) {
        // Reading the field once makes the null check and the send use the same socket. With no
        // socket the data is dropped, and the boolean from WebSocket.send is ignored.
        WebSocket webSocket = mWebSocket;
        if (webSocket != null) {
            webSocket.send(data);
        }
    }

    public void send(final ByteString data) {
        WebSocket webSocket = mWebSocket;
        if (webSocket != null) {
            webSocket.send(data);
        }
    }

    /**
     * Only asks the socket to close; status and listener updates happen later in the WsListener
     * callbacks.
     */
    private void disconnect(int code, String reason) {
        Logger.trace(TAG, "disconnect:" + code + "   reason:" + reason);
        WebSocket webSocket = mWebSocket;
        if (webSocket != null) {
            webSocket.close(code, reason);
        }
    }

    /**
     * running is cleared before closing, so the reconnect that onClosed posts after this close
     * finds it false and stops.
     */
    public void shutdown() {
        Logger.trace(TAG, "shutdown");
        this.running = false;
        disconnect(1000, "close");
        status = 0;
    }

    /**
     * Duplicates are skipped using equals, so a listener registered twice is notified once.
     */
    public void registerWSDataListener(WebSocketDataListener l) {
        if (!this.dataListeners.contains(l)) {
            this.dataListeners.add(l);
        }
    }

    /**
     * Matches by identity and removes only the first match; null entries met before it are pruned.
     */
    public void unregisterWSDataListener(WebSocketDataListener l) {
        Iterator<WebSocketDataListener> iterator = this.dataListeners.iterator();
        while (iterator.hasNext()) {
            WebSocketDataListener item = iterator.next();
            if (item == null) {
                iterator.remove();
            }
            if (item == l) {
                iterator.remove();
                return;
            }
        }
    }

    class WsListener extends WebSocketListener {

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            Logger.trace(TAG, "onClosed！" + code + "    reason:" + reason);
            // Callbacks from a socket that init has already replaced are ignored.
            if (webSocket != mWebSocket) return;
            onStatusChange(false);
            synchronized (WSManager.class) {
                status = 0;
            }
            // Retries one second later; connect returns if shutdown has run in the meantime.
            handler.postDelayed(() -> {
                connect();
            }, 1000);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            Logger.trace(TAG, "onClosing:" + code + " reason:" + reason);
            // No reconnect is scheduled here; that waits for onClosed.
            if (webSocket != mWebSocket) return;
            onStatusChange(false);
            synchronized (WSManager.class) {
                status = 0;
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            Logger.trace(TAG, "onFailure！" + (t == null ? "" : t.getMessage()));
            synchronized (WSManager.class) {
                // Here the identity check runs inside the lock, so a stale socket cannot reset
                // status.
                if (webSocket != mWebSocket) return;
                status = 0;
            }
            onStatusChange(false);
            handler.postDelayed(() -> {
                connect();
            }, 1000);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            Logger.trace(TAG, "客户端收到消息:" + text);
            lastReceived = System.currentTimeMillis();
            // 保活消息不分发给监听者
            if (!text.startsWith(GeeputaoEnumType.SocketHeader.KeepAlive.getType())) {
                onWSDataChanged(text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            Logger.trace(TAG, "连接成功！");
            // Listeners are notified before status becomes 9, so a listener that calls getStatus
            // inside onStatusChange(true) still sees 1.
            onStatusChange(true);
            mWebSocket = webSocket;
            // The first frame is the KeepAlive type followed by "0".
            webSocket.send(GeeputaoEnumType.SocketHeader.KeepAlive.getType() + "0");
            lastReceived = System.currentTimeMillis();
            status = 9;
        }
    }

}
