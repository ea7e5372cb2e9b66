/*
 * Answers WebView requests from local files instead of the network. URLs under the file server URL
 * map to files through an exact-path map, then a folder-prefix map. URLs under the web host are
 * served from the newest downloaded .webver folder that is newer than the built-in web version,
 * otherwise from assets/web. A found file is wrapped as an X5 or system WebResourceResponse, and
 * null lets the request go to the network. The folder list is rescanned whenever the root folder's
 * modification time differs from the one seen at the last scan.
 */
package com.talbeto.common.web;

import android.content.Context;
import android.net.Uri;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.service.WebUpdateService;
import com.talbeto.common.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 拦截网页请求，用本地的web资源包(下载的.webver目录或APK内置assets/web)和用户文件服务目录应答
 */
public class FakeWebServer {
    private static final String TAG = FakeWebServer.class.getSimpleName();
    private static final String ASSET_WEB_DIR = "web/";

    /**
     * Keys are compared with paths that begin with /fileserver, so a key needs that prefix to ever
     * match.
     */
    private static final Map<String, String> innerDirMap = new ConcurrentHashMap<>();
    private static final Map<String, String> innerFileMap = new ConcurrentHashMap<>();
    /**
     * While null, file server URLs are not intercepted.
     */
    private static volatile String fileServerUrl;
    /**
     * Only replaced as a whole by a scan and never changed in place, so a request iterating the
     * old list is not disturbed.
     */
    private static volatile List<File> webDirs = new ArrayList<>();   // 下载的web包，新版本在前
    /**
     * Root folder modification time seen at the last scan. The initial -1 forces a scan on the
     * first web request.
     */
    private static volatile long scannedAt = -1;

    public static void putInnerDirMap(String urlPathPrefix, String localDir) {
        innerDirMap.put(urlPathPrefix, localDir);
    }

    public static void putInnerFileMap(String urlPath, String localFile) {
        innerFileMap.put(urlPath, localFile);
    }

    public static void setFileServerUrl(String url) {
        fileServerUrl = url;
    }

    /**
     * 扫描根目录下比内置版本新的.webver目录
     */
    public static synchronized void tryScanFile() {
        // Without a root folder the previous list is kept.
        String root = AppApplication.getRootDir();
        if (root == null) return;
        File rootDir = new File(root);
        scannedAt = rootDir.lastModified();
        List<File> dirs = new ArrayList<>();
        File[] files = rootDir.listFiles();
        if (files != null) {
            for (File f : files) {
                // substring(7) drops the ".webver" prefix, so .webver1.2.3 is compared as 1.2.3
                // with the built-in version. Only strictly newer folders are kept.
                if (f.isDirectory() && f.getName().startsWith(".webver")
                        && WebUpdateService.compareVer(f.getName().substring(7), AppApplication.runtimeConfig.getWebver()) > 0) {
                    dirs.add(f);
                }
            }
        }
        // The arguments are swapped, so the newest version sorts first and openWebFile finds it
        // first.
        Collections.sort(dirs, (a, b) -> WebUpdateService.compareVer(b.getName().substring(7), a.getName().substring(7)));
        webDirs = dirs;
        Logger.trace(TAG, "web bundles:" + dirs);
    }

    /**
     * @return null表示走网络; 否则为x5或系统的WebResourceResponse
     */
    public static Object filterWithFakeWeb(Context ctx, String url, boolean x5) {
        if (url == null) return null;
        String path = null;
        InputStream in = null;
        try {
            // The query and fragment are cut off and percent escapes decoded. With file server URL
            // U, U + "/img/a%20b.png?x=1" becomes /fileserver/img/a b.png.
            if (fileServerUrl != null && url.startsWith(fileServerUrl)) {
                path = "/fileserver" + Uri.decode(url.substring(fileServerUrl.length()).split("[?#]")[0]);
                in = openFileServer(path);
            } else if (url.startsWith(ApiUtils.getWebHostUrl())) {
                path = Uri.decode(url.substring(ApiUtils.getWebHostUrl().length()).split("[?#]")[0]);
                // A folder path gets index.html, so the bare host maps to index.html and /app/
                // maps to /app/index.html.
                if (path.isEmpty() || path.endsWith("/")) path += "index.html";
                in = openWebFile(ctx, path);
            }
        } catch (Exception e) {
            // A missing asset throws and lands here, and the request then goes to the network.
            Logger.trace(TAG, "not found:" + url + " " + e.getMessage());
        }
        if (in == null) return null;
        String mime = getMimeType(path);
        if (x5) {
            return new com.tencent.smtt.export.external.interfaces.WebResourceResponse(mime, "UTF-8", in);
        }
        // Both response types declare UTF-8 encoding, whatever the MIME type.
        return new android.webkit.WebResourceResponse(mime, "UTF-8", in);
    }

    private static InputStream openFileServer(String path) throws Exception {
        // Checked after decoding, so an encoded %2e%2e segment is caught as well.
        if (path.contains("/../")) return null; // 解码后的路径不可跳出服务目录
        String file = innerFileMap.get(path);
        if (file == null) {
            // Folder prefixes match only at a segment boundary. A key /fileserver/img with folder
            // D turns /fileserver/img/a.png into D/a.png but leaves /fileserver/imgx unmatched.
            for (Map.Entry<String, String> e : innerDirMap.entrySet()) {
                if (path.startsWith(e.getKey() + "/")) {
                    file = e.getValue() + path.substring(e.getKey().length());
                    break;
                }
            }
        }
        // Only an existing regular file is opened; anything else goes to the network.
        return file != null && new File(file).isFile() ? new FileInputStream(file) : null;
    }

    private static InputStream openWebFile(Context ctx, String path) throws Exception {
        // The added leading slash also catches a path that begins with ../.
        if (("/" + path).contains("/../")) return null; // 解码后的路径不可跳出web目录
        String root = AppApplication.getRootDir();
        // Adding or removing a .webver folder changes the root folder's modification time, which
        // triggers a rescan before the lookup.
        if (root != null && new File(root).lastModified() != scannedAt) {
            tryScanFile();
        }
        for (File dir : webDirs) {
            File f = new File(dir, path);
            if (f.isFile()) return new FileInputStream(f);
        }
        // The last resort is the APK's assets/web, and AssetManager.open throws when the file is
        // absent there.
        return ctx.getAssets().open(ASSET_WEB_DIR + path);
    }

    private static String getMimeType(String path) {
        // Uses the text after the last dot, lowercased. A path without a dot is compared whole, so
        // LICENSE gives application/octet-stream.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "html": case "htm": return "text/html";
            case "js": return "application/javascript";
            case "css": return "text/css";
            case "json": return "application/json";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "svg": return "image/svg+xml";
            case "webp": return "image/webp";
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            case "woff": return "font/woff";
            case "woff2": return "font/woff2";
            default: return "application/octet-stream";
        }
    }
}
