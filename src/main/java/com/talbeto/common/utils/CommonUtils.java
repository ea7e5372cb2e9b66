/*
 * Static Android helpers that share no state of their own beyond reading and writing AppConfig and
 * AppApplication.runtimeConfig. They cover keyboard visibility, storage paths, file deletion,
 * bitmap decode/rotate/scale/compress/save, regex text replacement and styling, device id and
 * channel lookup, version comparison and logout. Several methods chain into one path:
 * saveToFileServer gets the per-user folder from getFileServerForUser and a dated random name from
 * prepareFileServerFile. When a thumbnail is asked for, it then runs loadBitmap, bitmapThumbnail
 * (which calls resizeImage) and saveBitmap2file before moving the source file. Bitmap helpers
 * often recycle their input, so callers must keep only the returned bitmap.
 */
package com.talbeto.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.talbeto.brain.R;
import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.manager.MessageManager;
import com.talbeto.common.servertunnel.WSManager;
import com.talbeto.common.utils.audio.PcmManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.x;

/**
   Common utilities.
 */
public class CommonUtils {
    public static final boolean IsLog = true;

    public static final int DEVELOP_OFF = 2;
    public static final int DEVELOP_ON = 1;
    private static final String TAG = CommonUtils.class.getSimpleName();





    /**
     * Hides the soft keyboard through the window token of the focused view; with no focused view
     * there is no token to pass, so the call does nothing.
     */
    public static void hideInputState(Activity act)
    {
        View v=act.getCurrentFocus();
        if(v==null)
        {
            return;
        }
        InputMethodManager imm=  (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);

        if(imm != null)
        {

            // Flag 0 sets neither the implicit-only nor the not-always restriction, so the
            // keyboard is hidden however it was shown.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * showSoftInput needs a target view, so this also does nothing when no view has focus.
     */
    public static void showInputState(Activity act)
    {
        View v=act.getCurrentFocus();
        if(v==null)
        {
            return;
        }
        InputMethodManager imm=  (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);

        if(imm != null)
        {
            imm.showSoftInput(v,0);
        }
    }

    /**
     * Returns the path string whatever the outcome of mkdirs, because its result is not checked.
     */
    public static String getPathImagesDir(String foldername){
        String dest = CommonUtils.getSDPath() + "/" + foldername;
        File imageFolder = new File(dest);
        if (!imageFolder.exists()) {
            imageFolder.mkdirs();
        }
        return dest;
    }

    /**
     * Falls back to the system root directory when the external storage state is anything other
     * than mounted.
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        if (sdDir == null) {
            return Environment.getRootDirectory().getAbsolutePath();
        }
        return sdDir.toString();
    }

    /**
     * Locks the activity to portrait and picks the theme by API level: above 18 it also makes the
     * status bar translucent, 14 to 18 only sets the Holo light theme, and 13 or lower keeps the
     * manifest theme. Activity.setTheme affects only views inflated afterwards, so call this
     * before the content view is set.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void setThemeByLevel(Activity act){
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            act.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
            act.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
    }

    /**
     * 删除指定文件夹下所有文件
     *
     * @param filePath 文件夹完整绝对路径
     * @param deleteThisPath 是否同时删除该路径本身
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {


        // An empty or null path does nothing; an existing regular file is removed directly only
        // when deleteThisPath is true.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.isDirectory()) { // 如果是目录下的文件
                File files[] = file.listFiles();
                // Children are always visited with deleteThisPath true, so a whole subtree is
                // cleared depth first and only the top folder can be kept.
                for (int i = 0; i < files.length; i++) {
                    deleteFolderFile(files[i].getAbsolutePath(), true);
                }
            }
            if (deleteThisPath) {
                if (!file.isDirectory()) { // 如果是文件，删除
                    file.delete();
                } else {
                    // A directory is removed only once it is empty, so a child that failed to
                    // delete also keeps every folder above it.
                    if (file.listFiles().length == 0) { // 目录下没有文件或者目录，删除
                        file.delete();
                    }
                }
            }
        }
    }


    /**
     * Returns null when external storage is not mounted. With the old-storage flag set, devices
     * below Q get the public storage root and Q or later get the app-specific files dir; without
     * the flag the app-specific dir is always used.
     */
    public static String getExternalStoragePath() {
        if (isExternalStorageWriteable()) {
            if(AppApplication.runtimeConfig.getOldStorage()){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return AppApplication.getInstance().getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
                } else {
                    return Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            }else{
                return AppApplication.getInstance().getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
            }
        } else {
            Logger.warn(TAG, "external storage is not writeable!");
            return null;
        }
    }

    public static boolean isExternalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount reports a different state, so it counts as not writeable here.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            return true;
        } else {
            return false;
        }
    }


    /**
     * bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
     * 清晰度的取值范围是0~100, 100意味着最高质量，同时高质量也意味着最大的体积。
     * @return
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Compresses to JPEG at quality 80. When needRecycle is true the source is recycled right
        // after compression, so the caller must not draw or reuse it afterwards.
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        bmp.compress(Bitmap.CompressFormat.JPEG, 80, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the bytes were already copied out by
            // toByteArray.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 检查文件是否存在
     *
     * @param strFile
     * @return
     */
    public static boolean isFileExist(String strFile)
    {
        // A null or empty path returns false without touching the file system.
        if(TextUtils.isEmpty(strFile))
        {
            return false;
        }

        File f=new File(strFile);
        if(f.exists())
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * 获取文件大小
     *
     * @param strFile
     * @return
     */
    public static long getFileSize(String strFile)
    {
        // File.length also returns 0 for a missing file, so callers cannot tell a missing file
        // from an empty one.
        if(TextUtils.isEmpty(strFile))
        {
            return 0;
        }

        File f=new File(strFile);
        return f.length();
    }


    /**
     * A missing file and a failed delete are both ignored silently.
     */
    public static void deleteFile(String strFile)
    {
        if(TextUtils.isEmpty(strFile))
        {
            return;
        }

        File f=new File(strFile);
        if(f.exists())
        {
            f.delete();
        }
    }

    /**
     * 获取SD卡可用容量大小
     * @return
     */
    public static long getSDcardAvailaleSize() {
        // Returns free space in megabytes, truncated. For example, 500000 free blocks of 4096
        // bytes give 2048000000 bytes, then 2000000 after the first division and 1953 after the
        // second. Both factors are long, so the product does not overflow int.
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        return availableBlocks * blockSize / 1024 / 1024; // 空闲的内存容量，即剩余空间
    }

    /**
     * 根据Exif判断照片拍摄方向
     * @param path 照片文件完整路径
     * @return int
     * <dd>0 正常</dd>
     * <dd>90 顺时针90度</dd>
     * <dd>180 顺时针180度</dd>
     * <dd>270 顺时针270度</dd>
     */
    public static int getExifOrientation(String path){
        // An empty path, an unreadable file, a missing tag (read as -1) and any flipped or
        // transposed orientation all yield 0.
        if(TextUtils.isEmpty(path)){
            return 0;
        }
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        }
        catch (IOException ex){
            // On failure exifInterface stays null and the method falls through to return 0.
            Logger.printExceptionStackTrace(ex);
        }
        int orientation = 0;
        if(exifInterface != null){
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    orientation = 0;
                    break;
            }
        }
        return orientation;
    }

    /**
     * 图片旋转
     *
     * @param b  bitmap对象
     * @param rotateDegree 旋转角度
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap b, int rotateDegree) {
        // Rotates around the image centre. createBitmap sizes the result to the rotated bounds, so
        // 90 or 270 degrees swaps width and height. A zero angle or null bitmap returns the input
        // unchanged.
        if(rotateDegree == 0 || b == null) {
            return b;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(rotateDegree, (float) b.getWidth() / 2,
                (float) b.getHeight() / 2);
        Bitmap rotaBitmap = null;
        try {
            rotaBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            // createBitmap can hand back the same instance, so the source is recycled only when a
            // new bitmap was made; the caller must then use the returned one.
            if( b != rotaBitmap) {
                b.recycle();
                b= rotaBitmap;
            }
        } catch (OutOfMemoryError err) {
            // We have no memory to rotate. Return the original bitmap.
            Logger.error(TAG, "We have no memory to rotate. Return the original bitmap.");
        }
        return b;
    }

    /**
     * 按比例缩小图片
     * @param bitmap
     * @param maxlen . 宽或高  较大着缩放到maxlen，另一边按比例缩放.
     * @return   = null , 说明异常
     */
    public static Bitmap bitmapThumbnail(Bitmap bitmap, int maxlen)
    {
        Bitmap thumbnail=null;

        try {
            int w=bitmap.getWidth();
            int h=bitmap.getHeight();

            int nWidth=0;
            int nHeight=0;

            if(w>h)
            {
                if(w>maxlen)
                {
                    nHeight=(h*maxlen)/w;
                    nWidth=maxlen;
                }
                else {
                    nWidth=w;
                    nHeight=h;
                }
            }
            else {
                if(h>maxlen)
                {
                    nWidth=(w*maxlen)/h;
                    nHeight=maxlen;
                }
                else {
                    nWidth=w;
                    nHeight=h;
                }
            }

            // 尺寸有变化时才缩放
            if(w != nWidth || h != nHeight) {
                // resizeImage is told to recycle, so after a resize the input bitmap is no longer
                // usable.
                thumbnail=resizeImage(bitmap,nWidth,nHeight,true);
            } else {
                // The same instance is returned, not a copy, so recycling the result also recycles
                // the caller's input.
                thumbnail = bitmap;
            }
        }
        catch(Exception ex)
        {
            Logger.error(TAG, "bitmapThumbnail error:"+ex.getMessage());
            thumbnail=null;
        }

        return thumbnail;
    }


    /**
     * 从字节数组解码bitmap，失败时回调null
     * @param arr
     * @param cb
     */
    public static void loadBitmapFromByte(byte[] arr, DbHelper.OpComplete<Bitmap> cb) {
        // Runs synchronously on the calling thread. An undecodable array gives null from
        // decodeStream, and a thrown exception also leaves b null, so cb receives null in both
        // cases.
        Bitmap b = null;
        try {
            b = BitmapFactory.decodeStream(new ByteArrayInputStream(arr));
        } catch (Exception e){
            e.printStackTrace();
            Logger.trace(TAG, "loadBitmapFromByte error:"+ e.getMessage());
        }
        cb.complete(b);

    }

    /**
     * @param imgUrl
     * 加载从网络的图片，转换成bitmap
      */
    public static void loadBitmapFromUrl(String imgUrl, final DbHelper.OpComplete<Bitmap> cb) {

        // Loads asynchronously through the xUtils image loader. cb gets the bitmap on success and
        // null on error or cancel. An exception thrown by cb on success is logged and swallowed.
        // onFinished needs no work because each outcome already completes cb.
        x.image().loadDrawable(imgUrl, null, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
                Bitmap loadedBmp = ImageUtil.DrawableToBitmap(drawable);

                try{
                    cb.complete(loadedBmp);
                }catch(Exception e) {
                    Logger.error(TAG, "loadBitmapFromUrl callback error:"+e.getMessage());

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.error(TAG, "loadfromurl failed:"+imgUrl);
                Logger.error(TAG, "loadfromurl failed:"+ ((ex != null)?ex.getMessage():""));
                cb.complete(null);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Logger.error(TAG, "loadfromurl onCancelled:"+imgUrl);
                Logger.error(TAG, "loadfromurl onCancelled:"+ ((cex != null)?cex.getMessage():""));
                cb.complete(null);
            }

            @Override
            public void onFinished() {


            }
        });



    }

    public static String saveToFileServer(String path, Boolean thumbnail, Integer thumbSize) {
        // 文件保存到 server 文件系统，并给一个文件名，返回。创建成功
        try {
            String ownerFolder = CommonUtils.getFileServerForUser(AppApplication.getInstance());
            String fileName = prepareFileServerFile(ownerFolder);
            String targetPath = ownerFolder + "/" + fileName;
            String targetThumbPath = null;
            if (Boolean.TRUE.equals(thumbnail)) {
                targetThumbPath = ownerFolder + "/" + fileName + "_thumb";
            }

            // for path, reuse extension
            int extensionIndex = path.lastIndexOf(".");
            if (extensionIndex > 0) {
                String extension = path.substring(extensionIndex);
                targetPath += extension;
                fileName += extension;
                if (targetThumbPath != null) {
                    targetThumbPath += extension;
                }
            }

            // save thumbnail file first
            if (targetThumbPath != null) {
                Bitmap bitmap = loadBitmap(path);
                if (bitmap != null) {
                    // bitmapThumbnail may recycle the decoded bitmap and return a new one, so the
                    // variable is reassigned to hold the one that must be recycled.
                    bitmap = bitmapThumbnail(bitmap, thumbSize);
                }
                if (bitmap != null) {
                    // saveBitmap2file writes JPEG data here regardless of the extension carried in
                    // the file name.
                    CommonUtils.saveBitmap2file(bitmap, targetThumbPath);
                    bitmap.recycle();
                }
            }

            File file = new File(path);
            // File.renameTo only moves, it does not copy; when it fails the method returns null,
            // and a thumbnail already written stays in place.
            if (!file.renameTo(new File(targetPath))) {
                return null;
            }
            return fileName;
        } catch (Exception e) {
            Logger.error(TAG, "save file error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Decodes at full size without sampling; a missing or undecodable file gives null.
     */
    public static Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        File file = new File(path);
        try (FileInputStream in = new FileInputStream(file)) {
            // load file into bitmap directly
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.error(TAG, "load bitmap error:" + e.getMessage());
        }
        return bitmap;
    }

    public static Bitmap loadBitmapByResPath(String resPath) {
        // Class.getResourceAsStream resolves a path without a leading slash relative to the
        // application class's package; try-with-resources closes the stream.
        try (InputStream in = AppApplication.getInstance().getClass().getResourceAsStream(resPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.error(TAG, "loadBitmapByResPath error:" + e.getMessage());
        }
        return null;
    }


    /*
	* 压缩图片(质量压缩)
	* @param bitmap 操作的图片原始内存
	* @param size 压缩大小  字节
	*/
    public static Bitmap resizebmp(Bitmap bitmap, int size) {
        // size is a byte limit. The first pass encodes at quality 90. Each loop pass re-encodes
        // the previously decoded bitmap, again at 90 first, then 80, 70 and so on. The loop stops
        // after the pass at quality 10, when options reaches 0, even if the data is still larger
        // than size. The input bitmap is never recycled here.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality=90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality,baos);
        int options = quality;
        byte[] bytes = baos.toByteArray();
        Bitmap out_bitmap=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // 循环判断如果压缩后图片是否大于size,如果大于size则重新压缩质量到size以下
        while ( bytes.length > size ) {
            baos.reset();
            out_bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // The previous decoded bitmap is recycled after it has been compressed; only the
            // newest decode survives and is returned.
            out_bitmap.recycle();
            bytes = baos.toByteArray();
            out_bitmap=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            //每次都减少10
            options -= 10;
            if(options==0){
                break;
            }
        }
        return out_bitmap;

    }

    public static Bitmap resizeImage(Bitmap bitmap, int newWidth, int newHeight,boolean bRecycle)
    {
        if(bitmap==null)
        {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                height, matrix, true);

        // The isRecycled check avoids recycling twice, and the identity check protects the case
        // where createBitmap returned the input itself.
        if(bRecycle&&bitmap.isRecycled()==false)
        {
            if( bitmap != resizedBitmap) {
                bitmap.recycle();
            }
        }

        return resizedBitmap;
    }



    /**
     * Bitmap存为文件
     *
     * @param bitmap
     * @param filePath
     * @return
     */
    public static boolean saveBitmap2file(Bitmap bitmap, String filePath)
    {
        // Defaults to JPEG at quality 100.
        return saveBitmap2file(bitmap, Bitmap.CompressFormat.JPEG,filePath);
    }

    public static boolean saveBitmap2file(Bitmap bitmap, Bitmap.CompressFormat format, String filePath)
    {
        if(bitmap==null||TextUtils.isEmpty(filePath))
        {
            return false;
        }

        boolean bSucc=false;
        OutputStream stream = null;
        try
        {
            File file = new File(filePath);
            // A bare file name has no parent, so getParentFile returns null and the resulting
            // exception makes the method return false.
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            if(file.exists())
            {
                file.delete();
            }

            file.createNewFile();

            stream = new FileOutputStream(file);

            bSucc=bitmap.compress(format, 100, stream); // 清晰度的取值范围是0~100, 100意味着最高质量，同时高质量也意味着最大的体积。

        }
        catch (Exception e) {
            Logger.printExceptionStackTrace(e);
            bSucc =false;
        }
        finally
        {
            try {
                if(stream!=null){
                    stream.close();
                }
            } catch (IOException e) {
                Logger.printExceptionStackTrace(e);
            }

        }
        return bSucc;
    }

    public static void saveStream2File(byte[] data, String filepath)
    {
        if(data==null||TextUtils.isEmpty(filepath))
        {
            return;
        }


        FileOutputStream stream = null;
        try
        {
            File file = new File(filepath);
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            if(file.exists())
            {
                file.delete();
            }

            file.createNewFile();

            stream = new FileOutputStream(file);
            stream.write(data);

            stream.flush();

        }
        catch (IOException e) {
            Logger.printExceptionStackTrace(e);
        }
        finally
        {
            try {
                if(stream!=null){
                    stream.close();
                }
            } catch (IOException e) {
                Logger.printExceptionStackTrace(e);
            }

        }

    }


    public static String IgnoreCaseReplace(String source,String oldstring,String newstring)
    {
        Pattern pattern=Pattern.compile(oldstring, Pattern.CASE_INSENSITIVE);
        Matcher matcher=pattern.matcher(source);
        return matcher.replaceAll(newstring);
    }








    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to nearest: with density 2.75,
        // 10dp gives 27.5 + 0.5 = 28.0, which is 28px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        // With density 3.0, 100px gives 33.33 + 0.5 = 33.83, which truncates to 33dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }




    //将字符串中的某些内容替换为其他内容

    /**
     *
     * @param oldStr    字符串
     * @param newstr    替换成的字符串
     * @param strRegular    正则表达式
     * @return  替换后的字符串
     */
    public static String replaceString(String oldStr,String newstr,String strRegular){
        // The matcher scans the unchanged input, while each found text is replaced literally,
        // everywhere, with String.replace. Example: ("a1b22", "#", "\\d+") finds "1" to give
        // "a#b22", then "22" to give "a#b#". A repeated match text is fully replaced on its first
        // find, so later finds change nothing.
        Pattern pattern=Pattern.compile(strRegular);
        Matcher matcher=pattern.matcher(oldStr);
        while(matcher.find()){//循环找到的正则表达式
            oldStr= oldStr.replace(matcher.group(),newstr);
        }
        return oldStr;

    }


    /**
     * 利用正则表达式改变文字的样式，如改变大小，颜色等
     * @param oldStr    未改变大小及颜色的原字符串
     * @param newstr    字符串
     * @param strRegular    需要匹配的正则表达式
     * @param color     需要改变的颜色值  如  0xfff
     * @param size      改变的字体大小
     * @return  匹配后的字符串
     */
    public static SpannableStringBuilder changeTextColorAndSize(String oldStr,String newstr,String strRegular,int color,int size){
        // Does the same replacement as replaceString, then runs the pattern again on the new text
        // and styles each match. Only text that still matches after replacement is coloured and
        // resized, so newstr is styled only if it matches strRegular itself. size is in pixels for
        // AbsoluteSizeSpan(int).
        Pattern pattern=Pattern.compile(strRegular);
        Matcher matcher=pattern.matcher(oldStr);
        while(matcher.find()){//循环找到的正则表达式
            oldStr= oldStr.replace(matcher.group(),newstr);
        }

        Matcher matcher2=pattern.matcher(oldStr);
        SpannableStringBuilder builder = new SpannableStringBuilder(oldStr);
        while(matcher2.find()){
            int start=matcher2.start();
            int end=matcher2.end();
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            // INCLUSIVE_EXCLUSIVE means text later inserted at the span start takes the style and
            // text inserted at its end does not.
            builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan sizeSpan=new AbsoluteSizeSpan(size);
            builder.setSpan(sizeSpan,start,end,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;

    }


    /**
     * 获取当前手机状态栏的高度
     * @param context
     * @return
     */
    public static int getStatusHeight(Activity context){

        int statusHeight = 0;
        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusHeight = frame.top;
        if (0 == statusHeight){
            Class<?> dimenClass;
            try {
                dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimen = dimenClass.newInstance();
                int resId = Integer.parseInt(dimenClass.getField("status_bar_height")
                        .get(dimen).toString());
                statusHeight = context.getResources().getDimensionPixelSize(resId);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }



    public static void checkDirectory(String path) {
        // Does nothing for an empty path or when external storage is not mounted, even if the path
        // lies elsewhere. An existing regular file at the path is deleted and replaced by a
        // directory.
        if(path == null || path.isEmpty()) {
            return;
        }

        if(!isExternalStorageWriteable()) {
            return;
        }

        File file = new File(path);
        if(!file.exists()) {
            file.mkdirs();
        }
        else if(!file.isDirectory()) { // maybe it's a file
            file.delete();
            file.mkdirs();
        }
    }

    public static String getSoftwareVersionName(Context context)
    {
        String szVersioncode="";

        try
        {
            PackageInfo pi= context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if(pi!=null)
            {
                szVersioncode=pi.versionName;
            }

        }
        catch(android.content.pm.PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return szVersioncode;

    }


    public static int getSoftwareVersionCode(Context context)
    {
        int szVersioncode=0;

        try
        {
            PackageInfo pi= context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if(pi!=null)
            {
                szVersioncode=pi.versionCode;
            }

        }
        catch(android.content.pm.PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return szVersioncode;

    }

    /**
     * 几分之几的概率判断
     * @param factor  因子
     * @param range 范围
     * @return  true 通过
     */
    public static boolean getChance(int factor, int range)
    {
        Random random = new Random();
        int iChance = random.nextInt(range);
        return iChance >= 0  && iChance < factor ;
    }

    /**
     * 复制文本到剪切板
     * @param context
     * @param text
     * @return true or false
     */
    public static boolean copyText2Clipboard(Context context, String text) {
        // This local TAG hides the class TAG, so the log line below uses the method name as its
        // tag.
        final String TAG = "copyText2Clipboard";

        boolean result = false;
        try {
            // A null manager or any other exception is caught and reported as false.
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", text);
            clipboardManager.setPrimaryClip(clipData);
            result = true;
        } catch (Exception e) {
            Logger.error(TAG, "copyText2Clipboard failed, e="+e.getStackTrace());
        }
        return result;
    }

    // 获得以 min 为起点， max 为终点的闭区间随机数
    public static int randomInt(int min, int max) {
        return ((int) (min + Math.random()*(max - min + 1)));
    }


    /**
     * Rejects null, empty, and codes made only of '0' and '-' characters, such as "0000-0000";
     * removing those characters leaves nothing.
     */
    private static boolean isValidDeviceCode(String DeviceCode) {

        if(TextUtils.isEmpty(DeviceCode))
        {
            return false;
        }
        else
        {
            String strSimple= DeviceCode.replaceAll("-","").replaceAll("0","");
            if(TextUtils.isEmpty(strSimple))
            {
                return false;
            }

            return true;
        }
    }


    /**
     * 获取设备码
     * @param context
     * @return IMEI,OAID,androidId 或uuid
     */
    public static String getDeviceId(Context context){
        String deviceCode = AppConfig.getDeviceCode();
        if(TextUtils.isEmpty(deviceCode)) {
            deviceCode = DeviceUtils.getIMEI(context);
            if (!isValidDeviceCode(deviceCode)) {
                deviceCode = AppApplication.oaid;
            }
            if (!isValidDeviceCode(deviceCode)) {
                deviceCode = getAndroidId(context);
            }
            if (!isValidDeviceCode(deviceCode)) {
                deviceCode = UUID.randomUUID().toString().replaceAll("-", "");
            }

            AppConfig.setDeviceCode(deviceCode);
        }

        return deviceCode;
    }

    /**
     * 获取设备码组合
     * @param context
     * @return 非空的 IMEI,OAID,androidId 以逗号连接
     */
    public static String getMuid(Context context){

        // Joins the non-empty ids in the fixed order getIMEI value, oaid, Android ID, with no
        // duplicate removal. Example: empty first value, oaid "A", Android ID "B" gives "A,B". Any
        // exception returns "".
        try{
            String imei = DeviceUtils.getIMEI(context);
            String oaid = AppApplication.oaid;
            String aid = getAndroidId(context);
            String[] ids = {imei, oaid, aid};
            StringBuilder muidBuilder = new StringBuilder();
            for(int i= 0; i < ids.length; i++){
                if(!TextUtils.isEmpty(ids[i])){
                    if(muidBuilder.length() > 0){
                        muidBuilder.append(",");
                    }
                    muidBuilder.append(ids[i]);
                }
            }
            return muidBuilder.toString();
        }
        catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public static String getAndroidId(Context context){
        // May return null; isValidDeviceCode treats null as invalid, so getDeviceId then moves on
        // to the UUID.
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     *
     * @param targetVer
     * @param curVersion
     * @return 目标版本高于当前版本时为 true
     */
    public static boolean shouldUpdate(String targetVer, String curVersion) {
        // Compares dot-separated parts as integers from left to right, and the first difference
        // decides. Example: "1.10.0" vs "1.9.3" gives true because 10 > 9, which a string compare
        // would miss. Different part counts ("1.2" vs "1.2.0"), equal versions, empty input and
        // non-numeric parts all return false.
        try {
            if (TextUtils.isEmpty(targetVer) || TextUtils.isEmpty(curVersion)) {
                return false;
            }
            String[] tgt = targetVer.split("\\.");
            String[] cur = curVersion.split("\\.");
            if (tgt.length != cur.length) {
                return false;
            }

            for (int i = 0; i < tgt.length; i++) {
                Integer target = Integer.parseInt(tgt[i]);
                Integer compare = Integer.parseInt(cur[i]);
                if (target > compare) {
                    return true;
                }
                if (target < compare) {
                    return false;
                }
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }


    /**
     * 获取隐私政策地址
     * @return 地址
     */
    public static String getPolicyUrl() {
        return AppApplication.runtimeConfig.getPolicyUrl();
    }

    public static String getChannel() {

        String channel = AppConfig.getChannel();
        if(TextUtils.isEmpty(channel)) {
            try {
                channel =AppApplication.getInstance().getPackageManager().getApplicationInfo(
                        AppApplication.getInstance().getPackageName(),
                        PackageManager.GET_META_DATA).metaData
                        .get("UMENG_CHANNEL").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(TextUtils.isEmpty(channel)){
                channel = AppApplication.runtimeConfig.getDefaultChannel();
            }

            AppConfig.setChannel(channel);
        }
        return channel;
    }

    /**
     *
     * @param fmt "yyyy-MM-dd HH:mm:ss"
     * @return
     */
    public static String formatDate(Date date, String fmt) {
        // A new SimpleDateFormat per call uses the default locale and avoids sharing that
        // non-thread-safe class; an invalid pattern throws IllegalArgumentException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fmt);
        return simpleDateFormat.format(date);
    }

    public static String getFileServerForUser(Context context) {
        // Builds "<app external files>/fileServer/<uid>". getExternalFilesDir can return null when
        // storage is unavailable, which throws here; saveToFileServer catches that and returns
        // null.
        return String.format("%s/%s", context.getExternalFilesDir("fileServer").getAbsolutePath(), AppConfig.getUid());
    }

    public static String getCache(Context context) {
        return context.getExternalCacheDir().getAbsolutePath();
    }

    public static String prepareFileServerFile(String ownerFolder) {
        // Creates "<ownerFolder>/<yyyyMMdd>" and returns "<yyyyMMdd>/<32 hex chars>" with no
        // extension; the caller appends the extension and the owner folder.
        String folder = formatDate(new Date(), "yyyyMMdd");
        String file = UUID.randomUUID().toString().replaceAll("-", "");
        String path = String.format("%s/%s", ownerFolder, folder);
        new File(path).mkdirs();
        return folder + "/" + file;
    }


    /**
     * 打开新界面
     * @param url
     * @param title
     * @param ad
     * @param need_weixin
     * @param bar
     * @param x5
     */
    public static void newUrl(Context mContext, String url, String title, Boolean ad, Boolean need_weixin, Boolean bar, Boolean x5){
        // A null flag leaves its extra out, so the receiving activity uses its own default.
        // mContext must be an Activity, because the cast for the transition animation throws
        // ClassCastException otherwise. overridePendingTransition is called right after
        // startActivity so the animation applies to this launch.
        Intent intent = new Intent(mContext, CommonConsts.NewWebClass);
        intent.putExtra("url", url);
        intent.putExtra("title", title);

        // 是否广告
        if (ad != null){
            intent.putExtra("needad",ad);
        }

        // 是否微信分享
        if (need_weixin != null){
            intent.putExtra("need_weixin",need_weixin);
        }

        //是否显示bar
        if (bar != null){
            intent.putExtra("bar",bar);
        }

        // 是否使用x5内核
        if (x5 != null){
            intent.putExtra("x5",x5);
        }

        mContext.startActivity(intent);
        ((Activity)mContext).overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
    }

    // 存储键前缀，未配置时为空串
    public static String getStorageKeyPrefix() {
        // An unset prefix becomes "", so callers can concatenate it into keys without a null
        // check.
        return AppApplication.runtimeConfig.getStorageKeyPrefix() == null ? "" : AppApplication.runtimeConfig.getStorageKeyPrefix();
    }

    public static String substringBetween(String str, String open, String close) {
        // Takes the first open, then the first close after it. Example: ("a[b]c[d]", "[", "]")
        // gives "b". Returns null when either marker is missing, and an empty open matches at
        // index 0.
        if (str == null || open == null || close == null) {
            return null;
        }
        int start = str.indexOf(open);
        if (start != -1) {
            int end = str.indexOf(close, start + open.length());
            if (end != -1) {
                return str.substring(start + open.length(), end);
            }
        }
        return null;
    }

    /**
     * 账号手动退出
     */
    public static void logout(DbHelper.OpComplete jshandler) {
        // Uid and token are cleared first, then the socket tunnel, audio, stream playback and
        // talking are stopped. jshandler, which may be null, is completed with null only after the
        // database shutdown reports back.
        AppConfig.setUid("");
        AppConfig.setToken("");
        WSManager.getInstance().shutdown();
        PcmManager.stopPlay();
        StreamPlayer.stopStreamPlay();
        MessageManager.getInstance().stopTalking("");
        DbHelper.shutdownDb((ok)->{
            if (jshandler != null) {
                jshandler.complete(null);
            }
        });
    }

}
