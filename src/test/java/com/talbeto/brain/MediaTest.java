/*
 * Drives the app's web-page bridge calls for photos, OCR, album saving, training uploads and share
 * posters under Robolectric, and plays the outside apps itself. A nested content provider serves
 * files from a cache folder as content URIs, so a picker answer looks like one from a gallery.
 * Helpers build PNGs, take the next activity started for result and answer it, or write a picture
 * into the EXTRA_OUTPUT that a camera or crop intent carries. Each test calls a bridge method
 * through a Page and then checks what the page gets back, what the fake backend received, or what
 * the content resolver holds.
 */
package com.talbeto.brain;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.ocr.sdk.OCR;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.TrainManager;
import com.talbeto.common.servertunnel.GeeputaoEnumType;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.baidu.BaiduHelper;
import com.talbeto.common.web.FakeWebServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.function.BiPredicate;

import javax.imageio.ImageIO;

public class MediaTest extends BrainTestBase {
    private Application app;
    private WebViewActivity main;
    /**
     * Bridge to the web page; tests that restart the app assign a new Page here, and upload()
     * reads this field, so it keeps talking to the live process.
     */
    private Page page;

    /** The gallery / documents app: serves files of `dir` as content://docs/<name>. */
    public static class Docs extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; open() points it at
         * this test's cache folder before the provider is registered.
         */
        static File dir;
        /**
         * Left null by open(), so by default the reported display name is the file's own; only the
         * slash test sets it.
         */
        static String shownName; // the display name it reports, when not the file's own

        static File file(Uri u) { return new File(dir, u.getLastPathSegment()); }

        @Override public boolean onCreate() { return true; }
        /**
         * Answers any projection with one row. "_data" gets the absolute path, "_display_name"
         * gets shownName when that is set, and every other column gets the file name. Selection
         * and sort arguments are ignored, and proj must not be null because its length sizes the
         * row.
         */
        @Override public Cursor query(Uri u, String[] proj, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(proj);
            Object[] row = new Object[proj.length];
            for (int i = 0; i < proj.length; i++) row[i] = proj[i].equals("_data") ? file(u).getPath()
                    : proj[i].equals("_display_name") && shownName != null ? shownName : file(u).getName();
            c.addRow(row);
            return c;
        }
        /**
         * These operations all do nothing, so callers can only read, through query and openFile.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Opens read-only whatever mode is asked; a file that was never written makes
         * ParcelFileDescriptor.open throw FileNotFoundException to the reader.
         */
        @Override public ParcelFileDescriptor openFile(Uri u, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file(u), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * Runs before each test, in this order: clear FileProvider's cache, reset the provider's
     * statics, register it under "docs", start the app, then drain every activity started for
     * result during startup, so started() only sees what the test itself triggers.
     */
    @Before
    public void open() throws Exception {
        Field paths = FileProvider.class.getDeclaredField("sCache"); // roots cached from an earlier test's dirs
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        Docs.dir = new File(app.getCacheDir(), "docs");
        Docs.dir.mkdirs();
        // Cleared because the field is static and would otherwise carry the previous test's name.
        Docs.shownName = null;
        Robolectric.setupContentProvider(Docs.class, "docs");
        main = startApp();
        page = new Page(main);
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
    }

    /**
     * White canvas with optional black 48pt bold sans text, drawn from x=20 with its baseline at
     * h/2+16. For a 640x160 image the baseline is at y=96; with null text the image stays blank.
     */
    static byte[] png(int w, int h, String text) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(java.awt.Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
        if (text != null) g.drawString(text, 20, h / 2 + 16);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }

    /**
     * ImageIO.read returns null rather than throwing when no reader recognises the bytes.
     */
    static BufferedImage image(byte[] b) throws IOException {
        return ImageIO.read(new ByteArrayInputStream(b));
    }

    /**
     * Writes the file where Docs serves it, replacing any earlier file of that name, and returns
     * the URI a picker would hand back.
     */
    static Uri doc(String name, byte[] data) throws IOException {
        Files.write(new File(Docs.dir, name).toPath(), data);
        return Uri.parse("content://docs/" + name);
    }

    /**
     * getNextStartedActivityForResult removes the entry it returns, so each call consumes one
     * started activity. The array lets the polling lambda hand that entry out.
     */
    private IntentForResult started() {
        IntentForResult[] r = new IntentForResult[1];
        waitFor("activity for result", () -> (r[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        return r[0];
    }

    /**
     * The shadow matches the result to the started intent; a null data URI sends a null result
     * Intent, as a cancelled picker does.
     */
    private void answer(IntentForResult r, int code, Uri data) {
        shadowOf(main).receiveResult(r.intent, code, data == null ? null : new Intent().setData(data));
    }

    /** The camera (or crop) app writes its picture to EXTRA_OUTPUT. */
    private IntentForResult shoot(byte[] img) throws IOException {
        IntentForResult r = started();
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
            o.write(img);
        }
        answer(r, RESULT_OK, null);
        return r;
    }

    @Test
    public void takePhotoWithCropGivesJpgPath() throws Exception {
        // Granted up front so no permission prompt stands between the call and the camera intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ComponentName crop = new ComponentName("com.android.gallery", "com.android.gallery.Crop");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(crop);
        IntentFilter f = new IntentFilter("com.android.camera.action.CROP");
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(crop, f);

        String cb = page.callAsync("onTakePhoto", JSON.parse("{crop:true,cropSize:300,format:'jpg'}"));
        IntentForResult cam = shoot(png(800, 600, null));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        // The output URI must come from the app's own FileProvider authority, so the camera writes
        // into app storage.
        assertEquals("com.talbeto.brain.fileprovider", ((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        IntentForResult cr = shoot(png(300, 300, null));
        assertEquals(crop, cr.intent.getComponent());
        assertEquals(300, cr.intent.getIntExtra("outputX", 0));

        String path = (String) page.result(cb);
        assertTrue(path, path.endsWith("/msc/select.jpg"));
        BufferedImage got = ImageIO.read(new File(path));
        assertEquals(300, got.getWidth());
        assertEquals(300, got.getHeight());
    }

    @Test
    public void selectPhotoCompressedAsBase64() throws Exception {
        String cb = page.callAsync("onSelectPhoto", JSON.parse("{output:'base64',compressSize:100}"));
        IntentForResult r = started();
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        answer(r, RESULT_OK, doc("wide.png", png(400, 200, null)));
        // The MIME decoder accepts line breaks, in case the app's Base64 output wraps lines.
        BufferedImage got = image(Base64.getMimeDecoder().decode((String) page.result(cb)));
        assertEquals(100, got.getWidth());
        assertEquals(50, got.getHeight());
    }

    @Test
    public void cancelledCameraOrGalleryGivesNull() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String cb = page.callAsync("onTakePhoto", new JSONObject());
        answer(started(), RESULT_CANCELED, null);
        assertNull(page.result(cb));
        cb = page.callAsync("onSelectPhoto", new JSONObject());
        answer(started(), RESULT_CANCELED, null);
        assertNull(page.result(cb));
    }

    @Test
    public void ocrOfPickedPhotoReadsItsText() throws Exception {
        byte[] img = png(640, 160, "HELLO 2024");
        String cb = page.callAsync("onOcr", false);
        answer(started(), RESULT_OK, doc("words.png", img));
        JSONObject r = (JSONObject) page.result(cb);
        assertEquals("words.png", r.getString("name"));
        assertEquals(img.length, r.getIntValue("size"));
        assertEquals(640, r.getIntValue("width"));
        assertEquals(160, r.getIntValue("height"));
        String text = (String) page.call("getOcrResult", r.getString("result"));
        assertTrue(text, text.contains("HELLO 2024"));
        // Some response must be served at fileserver/ocr.png on the web host.
        assertNotNull(FakeWebServer.filterWithFakeWeb(main, ApiUtils.getWebHostUrl() + "fileserver/ocr.png", false));
    }

    @Test
    public void refusedCameraGivesOcrNull() {
        String cb = page.callAsync("onOcr", true);
        waitFor("permission asked", () -> shadowOf(main).getLastRequestedPermission() != null);
        main.onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_cancel).performClick();
        assertNull(page.result(cb));
        // Any activity still queued for result must have been started with that same code.
        for (IntentForResult r; (r = shadowOf(main).getNextStartedActivityForResult()) != null; ) assertEquals(123, r.requestCode);
    }

    @Test
    public void refusedCameraFailedOcrOrNoCropAppGiveNull() throws Exception {
        String cb = page.callAsync("onTakePhoto", new JSONObject());
        waitFor("permission asked", () -> shadowOf(main).getLastRequestedPermission() != null);
        main.onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertNull(page.result(cb));
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;

        cb = page.callAsync("onOcr", false); // a strip too thin to shrink for recognition: the OCR fails
        // 2100x2 pixels, the shape the comment above relies on.
        answer(started(), RESULT_OK, doc("strip.png", png(2100, 2, null)));
        assertNull(page.result(cb));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With checkActivities on, an intent that nothing resolves fails to start. Registering
        // only a camera therefore leaves the crop step with nowhere to go.
        shadowOf(app).checkActivities(true); // a camera but no app that crops
        ComponentName cam = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cam);
        IntentFilter f = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cam, f);
        cb = page.callAsync("onTakePhoto", JSON.parse("{crop:true,cropSize:300}"));
        shoot(png(800, 600, null));
        assertNull(page.result(cb));
    }

    @Test
    public void save2AlbumCopiesIntoGallery() throws Exception {
        byte[] img = png(50, 50, null);
        // The relative path here is the same one passed to save2Album below.
        File f = new File(CommonUtils.getFileServerForUser(app), "20240101/pic.png");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), img);
        page.call("save2Album", "20240101/pic.png");
        waitFor("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Uri album = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = app.getContentResolver().query(album, new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("pic.png", c.getString(1));
            assertEquals("image/png", c.getString(2));
            try (InputStream in = app.getContentResolver().openInputStream(ContentUris.withAppendedId(album, c.getLong(0)))) {
                assertArrayEquals(img, in.readAllBytes());
            }
        }

        page.call("save2Album", "20240101/none.png");
        // The toast count is 2 because the first toast above is still counted.
        waitFor("toast", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filtersAnswerFailureWhenOcrTokenCannotBeHad() throws Exception {
        waitFor("red-limit config", () -> RedLimitHelper.redLimitResult != null);
        server.setRedLimit(AppConfig.getUid(), JSON.parseObject("{contentFilter:true}"));
        endProcess();
        Field inited = BaiduHelper.class.getDeclaredField("inited"); // the next process has no token yet
        inited.setAccessible(true);
        inited.set(null, false);
        OCR.tokenError = "network unreachable";
        try {
            page = new Page(startApp());
            waitFor("content filter on", () -> Boolean.TRUE.equals(RedLimitHelper.redLimitResult.getContentFilter()));
            assertNull(page.await("imageFilter", "aW1hZ2U="));
            page.call("sendChat", JSON.parseObject("{aid:10000,msgid:601,content:'你好'}"));
            JSONObject sys = page.awaitHandled("systemMsg", 1).getJSONObject(0);
            assertEquals(601, sys.getLongValue("msgid"));
            assertEquals(GeeputaoEnumType.ERRCODE_CLIENT_NETWORK, sys.getLong("errCode"));
        } finally {
            // tokenError is static, so it is cleared even when an assertion fails, before later
            // tests run.
            OCR.tokenError = null;
        }
    }

    /**
     * Builds a trainUpload request for aid 10001 and returns the page's answer, which carries
     * "did" on success or "err" on refusal.
     */
    private JSONObject upload(String type, String name, Object content) {
        JSONObject q = new JSONObject();
        q.put("aid", 10001);
        q.put("type", type);
        q.put("name", name);
        q.put("content", content);
        return (JSONObject) page.await("trainUpload", q);
    }

    /**
     * d is the server's own record, so each poll sees its status change live. The wait also needs
     * TrainManager to have no pending upload file.
     */
    private JSONObject uploaded(JSONObject r) {
        JSONObject d = server.docs.get(r.getLong("did"));
        waitFor("upload done", () -> "ok".equals(d.getString("status")) && TrainManager.getInstance().getTrainUploadFile() == null);
        return d;
    }

    @Test
    public void pickDocumentAndUploadIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        byte[] text = "第一章 总则\n".getBytes("UTF-8");
        String cb = page.callAsync("onSelectFile", null);
        IntentForResult r = started();
        Intent get = r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals(5, get.getStringArrayExtra(Intent.EXTRA_MIME_TYPES).length);
        answer(r, RESULT_OK, doc("rules.txt", text));
        JSONObject f = (JSONObject) page.result(cb);
        assertEquals(TrainManager.getInstance().getTempStorePath() + "/rules.txt", f.getString("path"));
        assertEquals(text.length, f.getIntValue("size"));

        JSONObject d = uploaded(upload("file", "rules.txt", f.getString("path")));
        assertEquals(AppConfig.getUid(), d.getString("uid"));
        assertEquals(text.length, d.getIntValue("size"));
        assertTrue(d.getString("fname").endsWith("_" + d.getLong("did")));
        assertArrayEquals(text, server.uploads.get(d.getString("fname")));
    }

    @Test
    public void documentNamedWithSlashIsCopiedIntoTempFolder() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        byte[] text = "三月纪要\n".getBytes("UTF-8");
        Docs.shownName = "2024/03 纪要.txt"; // a cloud drive's title may hold a '/'
        String cb = page.callAsync("onSelectFile", null);
        answer(started(), RESULT_OK, doc("minutes.txt", text));
        String path = ((JSONObject) page.result(cb)).getString("path");
        assertEquals(TrainManager.getInstance().getTempStorePath() + "/03 纪要.txt", path);
        assertArrayEquals(text, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void uploadTextAndUrl() throws Exception {
        JSONObject d = uploaded(upload("text", "便签", "明天十点开会"));
        assertEquals("明天十点开会", new String(server.uploads.get(d.getString("fname")), "UTF-8"));
        String url = server.url() + "/page/会议纪要";
        d = uploaded(upload("url", "链接", url));
        assertEquals("会议纪要", d.getString("name"));
        assertEquals(url, new String(server.uploads.get(d.getString("fname")), "UTF-8"));
    }

    @Test
    public void tooLargeOrUnsupportedIsRefused() throws Exception {
        File big = new File(TrainManager.getInstance().getTempStorePath(), "big.txt");
        big.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // (5L << 20) + 1 = 5,242,881 bytes, one byte over 5 MiB; setLength makes a file that
            // long without writing its content.
            f.setLength((5L << 20) + 1);
        }
        int prepares = server.count("/api/v1/brain/train/prepare");
        JSONObject r = upload("file", "big.txt", big.getPath());
        assertEquals("单个文件超过上限，上传失败", r.getString("err"));
        assertEquals((5L << 20) + 1, r.getLongValue("size"));
        // An unchanged prepare count shows the size check refuses the file before any prepare
        // request reaches the server.
        assertEquals(prepares, server.count("/api/v1/brain/train/prepare"));

        File exe = new File(TrainManager.getInstance().getTempStorePath(), "tool.exe");
        Files.write(exe.toPath(), new byte[]{1, 2});
        r = upload("file", "tool.exe", exe.getPath());
        assertEquals("不支持的文件类型", r.getString("err"));
        // An unsupported extension is refused with no document id assigned.
        assertNull(r.get("did"));
    }

    @Test
    public void pagePostsFileWithAnEmptyParam() throws Exception {
        File f = new File(app.getCacheDir(), "note.txt");
        Files.write(f.toPath(), "abc".getBytes("UTF-8"));
        String q = "{\"url\":\"" + server.url() + "/preupload\",\"upfile\":\"" + f.getPath() + "\",\"params\":{\"aid\":10001,\"note\":null}}";
        assertEquals("{\"code\":200}", page.await("post", q)); // the page's JSON.stringify keeps the null
        assertArrayEquals("abc".getBytes("UTF-8"), server.uploads.get("note.txt"));
    }

    @Test
    public void failedUploadIsReportedAfterNextLogin() {
        server.failNext("/preupload");
        server.failNext("/api/v1/brain/train/upload_fail");
        JSONObject d = server.docs.get(upload("text", "t", "abc").getLong("did"));
        waitFor("fail report tried", () -> server.count("/api/v1/brain/train/upload_fail") > 0);
        assertEquals("prepared", d.getString("status"));
        endProcess();
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset(); // the process died: so did its pending retry

        page = new Page(startApp());
        waitFor("marked failed and forgotten", () -> "failed".equals(d.getString("status"))
                && TrainManager.getInstance().getTrainUploadFile() == null); // the server marks it before it answers
        assertNotNull(upload("text", "t", "again").getLong("did"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharePosterHasBackgroundSizeAndPlacesPictures() throws Exception {
        // The fake server generates a 50x50 pure red PNG, so red pixels on the poster can only
        // come from pictures.
        String img = server.url() + "/gen.png?w=50&h=50&rgb=ff0000";
        JSONObject q = JSON.parseObject("{size:30000,list:["
                + "{type:0,x:150,y:40,textSize:24,color:'#ffffff',text:'我的助手',textAlign:1},"
                + "{type:4,x:10,y:60,width:280,textSize:16,color:'#000000',text:'一段很长的介绍文字，会被折成多行显示',linespace:1.5},"
                + "{type:1,x:60,y:150,width:64,height:64,shape:1,url:'" + img + "'},"
                + "{type:1,x:130,y:150,width:48,height:48,shape:2,rectRadius:8,url:'" + img + "'},"
                + "{type:1,x:60,y:300,width:30,height:30,url:'" + img + "'},"
                + "{type:5,x:240,y:150,width:60,textSize:20,color:'#ffffff',backgroundColor:'#ff8800',text:'AI'}]}");
        q.put("backgroundUrl", server.url() + "/gen.png?w=360&h=480&rgb=336699");
        byte[] bytes = Base64.getDecoder().decode((String) page.await("generateShare", q));
        // The size field is an upper bound in bytes on the encoded poster.
        assertTrue(bytes.length + " bytes", bytes.length <= 30000);
        BufferedImage got = image(bytes);
        // The canvas takes the 360x480 background's size.
        assertEquals(360, got.getWidth());
        assertEquals(480, got.getHeight());
        // Red means a red channel (bits 16 to 23) above 200 and a blue channel (low byte) below
        // 100; the 336699 background has red 0x33 and fails.
        BiPredicate<Integer, Integer> red = (x, y) -> (got.getRGB(x, y) >> 16 & 0xff) > 200 && (got.getRGB(x, y) & 0xff) < 100;
        // The x and y of a picture are its centre: 60 minus half of the width 30 gives 45, and 60
        // plus 15 gives 75.
        assertTrue(red.test(50, 290) && red.test(60, 300) && red.test(70, 310));   // the picture spans 45..75 x 285..315
        // Points five pixels outside that square on both sides must show background.
        assertFalse(red.test(40, 280) || red.test(80, 320));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharePosterPlacesOblongAndNativeSizePicturesAndTakesABareBackground() throws Exception {
        // A 60x30 rounded rectangle centred at (100,100), then the same 50x50 picture twice at its
        // own size.
        String img = server.url() + "/gen.png?w=50&h=50&rgb=ff0000";
        JSONObject q = JSON.parseObject("{size:30000,list:["
                + "{type:1,x:100,y:100,width:60,height:30,shape:2,rectRadius:4,url:'" + img + "'},"
                + "{type:1,x:250,y:100,width:50,height:50,url:'" + img + "'},"
                + "{type:1,x:250,y:300,width:50,height:50,url:'" + img + "'}]}");
        q.put("backgroundUrl", server.url() + "/gen.png?w=360&h=480&rgb=336699");
        BufferedImage got = image(Base64.getDecoder().decode((String) page.await("generateShare", q)));
        BiPredicate<Integer, Integer> red = (x, y) -> (got.getRGB(x, y) >> 16 & 0xff) > 200 && (got.getRGB(x, y) & 0xff) < 100;
        assertTrue(red.test(100, 90) && red.test(100, 110));   // the rounded rectangle spans 70..130 x 85..115
        // 78 and 122 lie outside the 85..115 vertical span.
        assertFalse(red.test(100, 78) || red.test(100, 122));
        assertTrue(red.test(250, 100) && red.test(250, 300));  // both pictures at their own size, from one download

        // With no list at all, the poster is just the background at its own size.
        q.remove("list");
        BufferedImage bare = image(Base64.getDecoder().decode((String) page.await("generateShare", q)));
        assertEquals(360, bare.getWidth());
        assertEquals(480, bare.getHeight());
    }
}
