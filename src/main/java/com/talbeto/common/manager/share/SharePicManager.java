/*
 * Builds a share image from a JSON description: it downloads the background and item images, draws
 * the items onto a copy of the background, then scales the result. Control is callback-driven. The
 * JSON entry point parses the description and calls prepareDownloadImage, which fills an
 * ImageHolder and completes once every download callback has fired. The Canvas-based generateShare
 * then draws items through applyShareItem and the render methods. The holder's bitmaps are
 * recycled only after that whole synchronous drawing pass has returned.
 */
package com.talbeto.common.manager.share;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talbeto.common.AppApplication;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.servertunnel.GeeputaoEnumType;
import com.talbeto.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SharePicManager {
    private static final String TAG = "SharePicManager";

    /**
     * Downloaded bitmaps shared between the download step and the drawing step.
     */
    private static class ImageHolder {
        /**
         * Keyed by image URL, so items that share a URL reuse one bitmap.
         */
        public Map<String, Bitmap> map = new HashMap<>();
        /**
         * Counts finished downloads, failed ones included, so completion can be detected even when
         * some downloads return null.
         */
        public volatile AtomicInteger counter;

        /**
         * Recycles the bitmaps but leaves the map entries in place. It must run only after every
         * drawing call that reads them has returned.
         */
        public void clear() {
            for (Bitmap item : map.values()) {
                if (!item.isRecycled()) {
                    item.recycle();
                }
            }
        }
    }

    public static void renderBitmapRes(Canvas canvas, ShareCtlItem item) {
        Bitmap bmp = CommonUtils.loadBitmapByResPath(item.getRespath());
        renderBitmap(canvas, bmp, item);
    }

    public static void renderText(Canvas canvas, ShareCtlItem item) {
        if (TextUtils.isEmpty(item.getText())) {
            return;
        }
        // Stroke width has no visible effect with the FILL style; glyphs are drawn filled in the
        // parsed color.
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(item.getTextSize());
        textPaint.setColor(Color.parseColor(item.getColor()));
        textPaint.setStrokeWidth(8f);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        float x = item.getX();
        // The item's x is the anchor point. With x=200 and a measured width of 80, centre
        // alignment starts the text at 160 and right alignment at 120. Left alignment, or no
        // alignment, keeps 200.
        if (item.getTextAlign() != null) {
            float textLen = textPaint.measureText(item.getText());
            if (item.getTextAlign() == GeeputaoEnumType.SHARE_TEXT_ALIGN_CENTER) {
                x = item.getX() - textLen / 2;
            }
            if (item.getTextAlign() == GeeputaoEnumType.SHARE_TEXT_ALIGN_RIGHT) {
                x = item.getX() - textLen;
            }
        }
        // y is the text baseline, not its top.
        canvas.drawText(item.getText(), x, item.getY(), textPaint);
    }

    public static void renderMultilineText(Canvas canvas, ShareCtlItem item) {
        if (TextUtils.isEmpty(item.getText())) {
            return;
        }
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(item.getTextSize());
        paint.setColor(Color.parseColor(item.getColor()));
        paint.setStrokeWidth(8f);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // Wraps the text to the item's width, using a line-spacing multiplier of 1.3 when none is
        // given and no extra spacing. The layout draws from its own origin at (0,0), hence the
        // translate below.
        StaticLayout layout = new StaticLayout(item.getText(), 0, item.getText().length(), paint,
                item.getWidth(),
                Layout.Alignment.ALIGN_NORMAL, item.getLinespace() != null? item.getLinespace().floatValue() :  1.3f, 0f,
                true);
        // The translate is undone by restore so later items on the same canvas are not shifted.
        canvas.save();
        canvas.translate(item.getX(), item.getY());
        layout.draw(canvas);
        canvas.restore();//别忘了restore
    }

    public static void renderBitmap(Canvas canvas, Bitmap bitmap, ShareCtlItem item) {
        // A null bitmap, such as a failed resource load or an absent URL entry, draws nothing.
        if (bitmap != null) {
            Bitmap fbitmap =
                    CommonUtils.resizeImage(bitmap, item.getWidth(), item.getHeight(), false);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (item.getShape() == null) {
                canvas.save();
                // The item's x and y are the image centre. A 100x60 image at (300,200) is drawn
                // from (250,170).
                canvas.translate(item.getX() - fbitmap.getWidth() / 2,
                        item.getY() - fbitmap.getHeight() / 2);
                canvas.drawBitmap(fbitmap, 0, 0, paint);
                canvas.restore();
            } else {
                BitmapShader bitmapShader = new BitmapShader(fbitmap, Shader.TileMode.CLAMP,
                        Shader.TileMode.CLAMP);
                // Width divided by the shorter side. A 200x100 image gives 2, a portrait or square
                // image gives 1. The shader is enlarged by that factor before clipping to the
                // shape.
                float scale = fbitmap.getWidth() * 1.0f / Math.min(fbitmap.getWidth(),
                        fbitmap.getHeight());

                Matrix shaderMatrix = new Matrix();
                shaderMatrix.setScale(scale, scale);
                bitmapShader.setLocalMatrix(shaderMatrix);
                paint.setShader(bitmapShader);

                canvas.save();
                if (item.getShape() == GeeputaoEnumType.SHARE_SHAPE_CIRCLE) {
                    // The circle uses the width for both its centring and its radius, so a
                    // 100-wide image becomes a circle of radius 50 centred on the item's position.
                    canvas.translate(item.getX() - fbitmap.getWidth() / 2,
                            item.getY() - fbitmap.getWidth() / 2);
                    canvas.drawCircle(fbitmap.getWidth() / 2, fbitmap.getWidth() / 2,
                            fbitmap.getWidth() / 2, paint);
                } else if (item.getShape() == GeeputaoEnumType.SHARE_SHAPE_ROUND_RECT) {
                    RectF rect = new RectF(0, 0, fbitmap.getWidth(), fbitmap.getHeight());
                    canvas.translate(item.getX() - fbitmap.getWidth() / 2,
                            item.getY() - fbitmap.getHeight() / 2);
                    canvas.drawRoundRect(rect, item.getRectRadius(), item.getRectRadius(), paint);
                }
                canvas.restore();
            }
            // Only the intermediate resized copy is recycled; the caller's bitmap is left alone.
            if (fbitmap != bitmap) {
                fbitmap.recycle();
            }
        }
    }


    /**
     * Draws one item per call by removing the head of the list and recursing. Items are drawn in
     * list order, with later items on top, and the list is emptied. Recursion depth equals the
     * item count. Completion is reported synchronously with the same bitmap that was passed in.
     */
    private static void applyShareItem(ImageHolder holder, Bitmap shareBmp, Canvas canvas,
                                       List<ShareCtlItem> list, DbHelper.OpComplete<Bitmap> handler) {
        if (list.size() == 0 && handler != null) {
            handler.complete(shareBmp);
            return;
        }
        ShareCtlItem item = list.remove(0);
        if (item.getType() == GeeputaoEnumType.SHARE_ITEM_TYPE_TEXT) {
            renderText(canvas, item);
        } else if (item.getType() == GeeputaoEnumType.SHARE_ITEM_TYPE_MULTILINE_TEXT) {
            renderMultilineText(canvas, item);
        } else if (item.getType() == GeeputaoEnumType.SHARE_ITEM_TYPE_BITMAP_FILE) {
            // type 2 draws nothing
        } else if (item.getType() == GeeputaoEnumType.SHARE_ITEM_TYPE_BITMAP_RES) {
            renderBitmapRes(canvas, item);
        } else if (item.getType() == GeeputaoEnumType.SHARE_ITEM_TYPE_IMAGE_URL) {
            // URL images come from the pre-downloaded holder map, keyed by the item's URL.
            if (holder != null) {
                Bitmap bitmap = holder.map.get(item.getUrl());
                renderBitmap(canvas, bitmap, item);
            }
        } else if (item.getType() == GeeputaoEnumType.SHARE_ITEM_TYPE_SELF_RENDER_AVATAR) {
            renderAvatar(canvas, item);
        }
        applyShareItem(holder, shareBmp, canvas, list, handler);

    }

    /**
     * Draws a filled circle of diameter width, centred on x and y, in the background color, then
     * draws the item's text on it. The text is shifted left by half its measured width. Its
     * baseline sits half that width below the centre.
     */
    private static void renderAvatar(Canvas canvas, ShareCtlItem item) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor(item.getBackgroundColor()));

        canvas.drawCircle(item.getX(), item.getY(), item.getWidth()/2, paint);

        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(item.getTextSize());
        textPaint.setColor(Color.parseColor(item.getColor()));
        textPaint.setStrokeWidth(8f);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);

        float w = textPaint.measureText(item.getText());

        canvas.drawText(item.getText(), item.getX() - w/2, item.getY() + w/2, textPaint);

    }

    /**
     * Fails with a null result and a short toast when the background bitmap is missing. The toast
     * is posted through a Handler on the calling thread's Looper.
     */
    public static void generateShare(ShareCtl share, ImageHolder holder,
                                     DbHelper.OpComplete<Bitmap> handler) {
        Bitmap bitmap = null;
        if (holder != null) {
            bitmap = holder.map.get(share.getBackgroundUrl());
        }
        if (bitmap == null) {
            handler.complete(null);
            new Handler().post(() -> {
                Toast.makeText(AppApplication.getInstance(), "分享失败，网络错误", Toast.LENGTH_SHORT).show();
            });
        } else {
            // With a null item list the handler is never called. The JSON entry point replaces a
            // null list with an empty one, so it never reaches that case.
            if (share.getList() != null) {
                // The output canvas has the background's size. Item coordinates are therefore in
                // background pixels until the final resize.
                Bitmap shareBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(shareBmp);
                canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
                applyShareItem(holder, shareBmp, canvas, share.getList(), shareBitmap -> {
                    if (shareBitmap == null) {
                        shareBmp.recycle();
                        if (handler != null) {
                            handler.complete(null);
                        }
                    } else {
                        // Scales the full-size render to the requested share size, then frees the
                        // full-size one.
                        Bitmap result = CommonUtils.resizebmp(shareBmp, share.getSize());
                        shareBmp.recycle();

                        if (handler != null) {
                            handler.complete(result);
                        }
                    }
                });
            }
        }
    }

    public static void main(String[] args) {

    }

    /**
     * Completes with null when there is no background URL. Otherwise it downloads the background
     * plus every distinct item URL, and completes once when the last callback arrives.
     */
    private static void prepareDownloadImage(ShareCtl share, DbHelper.OpComplete<ImageHolder> handler) {
        if (TextUtils.isEmpty(share.getBackgroundUrl())) {
            handler.complete(null);
        } else {
            ImageHolder holder = new ImageHolder();
            holder.counter = new AtomicInteger(0);

            List<String> objectIds = new ArrayList<String>();
            objectIds.add(share.getBackgroundUrl());
            for (int i = 0; i < share.getList().size(); i++) {
                ShareCtlItem item = share.getList().get(i);
                String url = item.getUrl();
                // Duplicate URLs are skipped, so the expected count matches the number of distinct
                // keys the map can hold.
                if (!TextUtils.isEmpty(url) && !objectIds.contains(url)) {
                    objectIds.add(url);
                }
            }
            for (int i = 0; i < objectIds.size(); i++) {
                String url = objectIds.get(i);
                CommonUtils.loadBitmapFromUrl(url, bitmap -> {
                    if (bitmap != null) {
                        holder.map.put(url, bitmap);
                    }
                    // With the background and two distinct item URLs, three callbacks arrive, and
                    // the third fires the handler. If any download returned null, the map holds
                    // fewer entries and the whole result is null.
                    if (holder.counter.incrementAndGet() == objectIds.size()) {
                        if (holder.map.size() != objectIds.size()) {
                            handler.complete(null);
                        } else {
                            handler.complete(holder);
                        }
                    }
                });
            }
        }
    }

    public static void generateShare(String json, DbHelper.OpComplete<Bitmap> handler) {
        // A null list is replaced so that the size() loop in prepareDownloadImage and the list
        // check in generateShare can run.
        ShareCtl ctl = JSON.parseObject(json, ShareCtl.class);
        if (ctl.getList() == null) {
            ctl.setList(new ArrayList<>());
        }
        prepareDownloadImage(ctl, holder -> {
            generateShare(ctl, holder, handler);
            // Safe to recycle here because generateShare finishes all drawing and resizing before
            // it returns.
            if (holder != null) {
                holder.clear();
            }
        });
    }
}
