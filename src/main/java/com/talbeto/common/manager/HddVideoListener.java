/*
 * Callbacks for video ad events; each event except loading passes the AdInfo of the ad involved.
 */
package com.talbeto.common.manager;

public interface HddVideoListener {

    void onVideoAdClose(AdInfo info);

    void onVideoAdReward(AdInfo info);

    void onVideoAdClicked(AdInfo info);

    void onVideoAdLoaded();

    void onVideoAdPlayStart(AdInfo info);

    void onVideoAdPlayEnd(AdInfo info);

}
