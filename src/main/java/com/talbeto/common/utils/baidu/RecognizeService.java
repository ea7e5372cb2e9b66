/*
 * Runs accurate basic text recognition on an image file through the Baidu OCR SDK. It hands the
 * raw JSON text, or null on error, to a one-method listener.
 */
package com.talbeto.common.utils.baidu;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.talbeto.common.utils.Logger;

import java.io.File;

public class RecognizeService {
    private static final String TAG = RecognizeService.class.getSimpleName();

    public interface ServiceListener {
        void onResult(String result);
    }

    // result: Baidu's OCR JSON (words_result[].words), null on failure
    public static void recAccurateBasic(Context ctx, String imagePath, ServiceListener listener) {
        GeneralBasicParams params = new GeneralBasicParams();
        params.setImageFile(new File(imagePath));
        // Returns without waiting, and the outcome arrives later through this SDK callback.
        OCR.getInstance(ctx).recognizeAccurateBasic(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                listener.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                Logger.error(TAG, "recAccurateBasic error:" + error.getMessage());
                // The error is logged here and reaches the listener only as null, so callers check
                // for null rather than handle an OCRError.
                listener.onResult(null);
            }
        });
    }
}
