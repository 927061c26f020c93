package com.midara.ads;

/**
 * Receives events from the video and banner activities. It is registered once through
 * MidaraAds.init.
 */
public interface MidaraAdsListener {

    // Called when video placement video started
    void onVideoStarted();

    // Called when video placement finished
    // params: 'watched' - true if user watched full video
    //         false otherwise
    void onVideoFinished(boolean watched);

    void onAction();

    void onVideoError();

    void onBannerShown();

    void onBannerClosed();

}
