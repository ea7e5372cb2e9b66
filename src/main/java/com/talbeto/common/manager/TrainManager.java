/*
 * Manages one pending training upload for the current user: trainUpload turns a JSON message into
 * a temp file, and prepareUpload registers it with the server to get a did. The file is then moved
 * into the per-user "_upload_" directory with the did as its name suffix, and uploaded. On success
 * TrainUploadOkApi is called and the stored file is deleted; on failure checkUploadFail reports
 * the did parsed back from the file name, retrying every three seconds until the server answers
 * 200. Any file in that directory acts as a shared lock, so trainUpload refuses new work while one
 * exists. Results reach the bridge caller as a JSON object with did, size or err keys.
 */
package com.talbeto.common.manager;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.OkHttpHelper;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.TrainPreUploadApi;
import com.talbeto.common.apis.TrainPrepareApi;
import com.talbeto.common.apis.TrainUploadFailApi;
import com.talbeto.common.apis.TrainUploadOkApi;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.servertunnel.BrainEnumType;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.FileUtils;
import com.talbeto.common.utils.Logger;

import java.io.File;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;

import wendu.dsbridge.CompletionHandler;

public class TrainManager {
    public static final String TAG = "TrainManager";

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    public static TrainManager instance;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * constructing an instance.
     */
    public static TrainManager getInstance() {
        if (instance == null) {
            synchronized (TrainManager.class) {
                if (instance == null) {
                    instance = new TrainManager();
                }
            }
        }
        return instance;
    }

    /**
     * Acts only when uid matches the logged-in user, so a retry chain started for a previous user
     * stops. If no stored file exists or its name has no underscore, no request is sent.
     */
    public void checkUploadFail(String uid) {
        if (TextUtils.isEmpty(uid) || !uid.equals(AppConfig.getUid())) {
            return;
        }
        String file = getTrainUploadFile();
        // For example, ".../_upload_/3fa9c1_42" yields 42.
        Long did = getDidFromPath(file);
        if (did != null) {
            new TrainUploadFailApi(did).sendRequest(new Response() {
                @Override
                public void onSuccess(ResponseResult result) {
                    if (result.getCode() == 200) {
                        removeTrainUploadFile();
                    } else {
                        // The no-argument Handler posts to the calling thread's Looper. The method
                        // reschedules itself after 3000 ms until it gets a 200 or the user
                        // changes.
                        Handler handler = new Handler();
                        handler.postDelayed(() -> checkUploadFail(uid), 3000);
                    }
                }

                @Override
                public void onError(Integer code, String error) {
                    Handler handler = new Handler();
                    handler.postDelayed(() -> checkUploadFail(uid), 3000);
                }
            });
        }
    }

    /**
     * Adds only the non-null or non-empty fields, so callers see a did alone, an err alone, or an
     * err together with size.
     */
    private void callHanlder(CompletionHandler<JSONObject> handler, Long did, Long size, String err) {
        JSONObject result = new JSONObject();
        if (did != null) {
            result.put("did", did);
        }
        if (!TextUtils.isEmpty(err)) {
            result.put("err", err);
        }
        if (size != null) {
            result.put("size", size);
        }
        handler.complete(result);
    }

    private void prepareUpload(Long aid, String type, String name, Long size, String path,
                               CompletionHandler<JSONObject> handler) {
        // For File and Text types, the size from the message is replaced by the temp file's real
        // length. Other types keep the caller's size, which may be null.
        if (BrainEnumType.BrainType.File.getKey().equals(type)
                || BrainEnumType.BrainType.Text.getKey().equals(type)) {
            size = new File(path).length();
        }

        // The size limit applies only to File and Image types and is looked up by the extension
        // after the last dot. For "report.pdf" the extension is "pdf"; if that type's maximum is
        // below size, the handler gets the size plus an error and no request is made.
        if (size != null && (BrainEnumType.BrainType.File.getKey()
                .equals(type) || BrainEnumType.BrainType.Image.getKey().equals(type))) {
            int index = name.lastIndexOf(".");
            // index > 0 means a name with no dot, or only a leading dot such as ".pdf", skips the
            // check.
            if (index > 0) {
                String ext = name.substring(index + 1);
                BrainEnumType.SupportedMimeType mimeType =
                        BrainEnumType.SupportedMimeType.getByExt(ext);
                if (mimeType != null && mimeType.getMaxSize() != null &&
                        size > mimeType.getMaxSize()) {
                    callHanlder(handler, null, size, "单个文件超过上限，上传失败");
                    return;
                }
            }
        }
        new TrainPrepareApi(aid, type, name, size)
                .sendRequest(new Response() {
                    @Override
                    public void onSuccess(ResponseResult result) {
                        Long did = null;
                        // A did is read only on code 200; any other code or null data is reported
                        // as a server error.
                        if (result.getCode() == 200) {
                            did = (Long) result.getData();
                        }
                        Logger.trace(TAG, "upload preare result:" + did);
                        if (did == null) {
                            callHanlder(handler, null, null, "服务器错误");
                        } else {
                            // The file is moved before the handler is completed so it becomes the
                            // pending upload that blocks further trainUpload calls and that
                            // checkUploadFail can find later.
                            String dest = setTrainUploadFile(path, did);
                            Logger.trace(TAG, "dest:" + dest);
                            // The handler completes as soon as the did is known. The actual upload
                            // continues afterwards, and its outcome is never sent to this handler.
                            callHanlder(handler, did, null, null);

                            // The uid is captured now so that later failure handling targets the
                            // user who started this upload.
                            String uid = AppConfig.getUid();
                            Long didValue = did;
                            uploadWithFile(dest, err -> {
                                // An empty err means TrainPreUploadApi returned 200.
                                if (TextUtils.isEmpty(err)) {
                                    // The name sent is the stored file name (uuid_did), not the
                                    // name from the message.
                                    new TrainUploadOkApi(didValue, getNameFromPath(dest))
                                            .sendRequest(new Response() {
                                                @Override
                                                public void onSuccess(ResponseResult result) {
                                                    removeTrainUploadFile();
                                                }

                                                @Override
                                                public void onError(Integer code, String error) {
                                                    checkUploadFail(uid);
                                                }
                                            });
                                } else {
                                    checkUploadFail(uid);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Integer code, String error) {
                        // Code -1 gets a fixed network-error message; any other error passes the
                        // server's message through.
                        if (code != null && code == -1) {
                            callHanlder(handler, null, null, "网络错误");
                        } else {
                            callHanlder(handler, null, null, error);
                        }
                    }
                });
    }

    /**
     * Expects msg to be JSON with aid, type, name, size and content. Any exception on this thread,
     * including malformed JSON, is caught below and reported as a generic error.
     */
    public void trainUpload(String msg, CompletionHandler<JSONObject> handler) {
        try {
            String path = getTrainUploadFile();
            // A non-empty store directory means an earlier upload was never cleared, so the new
            // request is rejected.
            if (TextUtils.isEmpty(path)) {
                JSONObject json = JSONObject.parseObject(msg);
                Long aid = json.getLong("aid");
                String type = json.getString("type");
                String name = json.getString("name");
                Long size = json.getLong("size");
                String content = json.getString("content");

                // The temp file name is a UUID with its hyphens stripped, placed under tempUpload.
                path = String.format("%s/%s", getTempStorePath(),
                        UUID.randomUUID().toString().replaceAll("-", ""));
                // For File type, content is the path of an existing file, which is moved. For
                // every other type, the content text itself is written.
                if (BrainEnumType.BrainType.File.getKey().equals(type)) {
                    FileUtils.moveFile(content, path);
                } else {
                    FileUtils.writeFileData(path, content);
                    // For Url type, the file holds the URL text, and the page is fetched so its
                    // title can be used as the name. On fetch failure or an empty title, the name
                    // from the message is kept.
                    if (BrainEnumType.BrainType.Url.getKey().equals(type)) {
                        String finalPath = path;
                        try {
                            OkHttpHelper.defaultInstance().getHtmlAsync(content,
                                    new OkHttpHelper.AsyncCallback() {
                                        @Override
                                        public void onFailure(Integer code, String msg) {
                                            prepareUpload(aid, type, name, size, finalPath,
                                                    handler);
                                        }

                                        @Override
                                        public void onSuccess(String data, Headers headers) {
                                            try {
                                                String title = getTitle(data);
                                                String finalName = TextUtils.isEmpty(title) ?
                                                        name : title;
                                                prepareUpload(aid, type, finalName, size,
                                                        finalPath, handler);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                            // The return prevents the second prepareUpload below. If getHtmlAsync
                            // throws synchronously, control falls through and the upload proceeds
                            // with the original name.
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                prepareUpload(aid, type, name, size, path, handler);
            } else {
                callHanlder(handler, null, null, "上一个文件还未上传完成");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callHanlder(handler, null, null, "发生异常");
        }
    }

    /**
     * Returns the text after the last slash. A path with no slash, or a slash only at index 0, is
     * returned unchanged; for example, "/a/b_7" gives "b_7".
     */
    private String getNameFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int index = path.lastIndexOf("/");
        if (index > 0) {
            path = path.substring(index + 1);
        }
        return path;
    }

    /**
     * Parses whatever follows the last underscore as a long, so a non-numeric suffix throws
     * NumberFormatException. A path with no underscore returns null.
     */
    private Long getDidFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int index = path.lastIndexOf("_");
        if (index > 0) {
            return Long.parseLong(path.substring(index + 1));
        }
        return null;
    }

    /**
     * Holds files awaiting upload. It is separate from tempUpload, where trainUpload first writes
     * the content.
     */
    private String getStorePath() {
        return String.format("%s/_upload_", CommonUtils.getFileServerForUser(AppApplication.getInstance()));
    }

    public String getTempStorePath() {
        return String.format("%s/tempUpload", CommonUtils.getFileServerForUser(AppApplication.getInstance()));
    }

    /**
     * Renames path to "<store>/<uuid>_<did>", creating the directory if needed. The absolute
     * destination path is returned even when the rename fails; that failure is only logged.
     */
    public String setTrainUploadFile(String path, Long did) {
        String basePath = getStorePath();
        File dest = new File(String.format("%s/%s_%s", basePath,
                UUID.randomUUID().toString().replaceAll("-", ""), did));
        try {
            File file = new File(path);
            if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            if (!file.renameTo(dest)) {
                Logger.error(TAG, String.format("rename %s to %s failed", path, dest));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dest.getAbsolutePath();
    }

    /**
     * Returns the first regular file that listFiles reports, whose order is not specified. Returns
     * null when the directory is absent or holds no files.
     */
    public String getTrainUploadFile() {
        try {
            File storeDir = new File(getStorePath());
            if (storeDir.exists() && storeDir.isDirectory()) {
                File[] listFiles = storeDir.listFiles();
                for (File file : listFiles) {
                    if (file.isFile()) {
                        return file.getAbsolutePath();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every regular file in the store directory, which clears the pending state that
     * trainUpload checks.
     */
    public void removeTrainUploadFile() {
        try {
            File storeDir = new File(getStorePath());
            if (storeDir.exists() && storeDir.isDirectory()) {
                File[] listFiles = storeDir.listFiles();
                for (File file : listFiles) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapts TrainPreUploadApi to a single-string callback: null on a 200 response, otherwise an
     * error message.
     */
    private void uploadWithFile(String path, DbHelper.OpComplete<String> handler) {
        new TrainPreUploadApi(path).sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                if (result.getCode() == 200) {
                    handler.complete(null);
                } else {
                    Logger.error(TAG, "服务器错误：" + result.getCode());
                    handler.complete("服务器错误");
                }
            }

            @Override
            public void onError(Integer code, String error) {
                Logger.error(TAG, String.format("网络错误：%s, %s", code, error));
                handler.complete("网络错误");
            }
        });
    }

    /**
     * Takes the first "<title>...</title>" match on one line. The greedy group and '.' not
     * matching newlines mean a title that spans lines gives null; exceptions also give null. For
     * example, "<title>Home</title>" gives "Home".
     */
    private String getTitle(String data) {
        String title = null;
        try {
            Pattern pattern = Pattern.compile("<title>(.*)</title>");
            Matcher matcher = pattern.matcher(data);
            if (matcher.find()) {
                title = matcher.group(1);
            }
        } catch (Exception e) {
        }
        return title;
    }
}
