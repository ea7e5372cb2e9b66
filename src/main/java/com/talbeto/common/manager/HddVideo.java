/*
 * Video ad contract: loading, a readiness check, showing on an Activity, and two string accessors.
 */
package com.talbeto.common.manager;

import android.app.Activity;

public interface HddVideo {
    void load();

    void show(Activity activity);

    boolean isReady();

    String getSub_type();

    String getCode();
}
