/*
 * Caches voice files on disk, keyed by an MD5 of the voice type plus the message text. put moves
 * an existing file into the app's external "voice" directory under that key. get returns the
 * cached path only when a non-empty file exists there. Both methods rely on startPath, which the
 * singleton resolves once on its first creation.
 */
package com.talbeto.common.utils.audio;

import com.talbeto.common.AppApplication;
import com.talbeto.common.utils.DeviceUtils;
import com.talbeto.common.utils.Logger;

import java.io.File;

public class AiVoiceManager {
    private static final String TAG = AiVoiceManager.class.getSimpleName();
    public static final VoiceConfigDto defaultVoice = new VoiceConfigDto();
    private static volatile AiVoiceManager instance;
    public static final int StreamForcePlayLength = 30;

    /**
     * Double-checked locking on the volatile field. The directory is resolved before the instance
     * is published, so other threads see startPath already set. If resolving fails, the instance
     * is still published with startPath unset.
     */
    public static AiVoiceManager getInstance() {
        if (instance == null)
            synchronized (AiVoiceManager.class) {
                if (instance == null) {
                    AiVoiceManager manager = new AiVoiceManager();
                    //InitPath
                    try {
                        manager.startPath = AppApplication.getInstance().getExternalFilesDir("voice").getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(TAG, "AiVoiceManager:" + e.getMessage());
                    }
                    instance = manager;
                }
            }
        return instance;
    }

    /**
     * The two strings are joined with no separator before hashing, so only their concatenation
     * decides the key: ("a","bc") and ("ab","c") map to the same file.
     */
    private String getKey(String voiceType, String message) {
        return DeviceUtils.toMD5(voiceType + message);
    }

    private String startPath;

    public void put(String voiceType, String message, String filePath) {
        try {
            String key = getKey(voiceType, message);
            File dir = new File(startPath);
            // The directory must exist before renameTo, which cannot create missing parent
            // directories.
            dir.mkdirs();
            File file = new File(startPath + "/" + key);
            File newFile = new File(filePath);
            // This moves the file rather than copying it, so after a successful rename the file at
            // filePath is gone.
            newFile.renameTo(file);
        } catch (Exception e) {
        }
    }

    /**
     * @return 获取到返本地路径,未获取到返回null
     */
    public String get(String voiceType, String message) {
        try {
            String key = getKey(voiceType, message);
            String path = startPath + "/" + key;
            File file = new File(path);
            // A zero-length file counts as a miss, so an empty entry yields null rather than a
            // path.
            if (!file.exists() || file.length() <= 0) {
                return null;
            }
            return path;
        } catch (Exception e) {
        }
        return null;
    }
}
