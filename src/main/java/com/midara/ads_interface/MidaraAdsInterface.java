package com.midara.ads_interface;

import com.Nornetia.Android.ClawActivityCommon;
import com.midara.ads.MidaraAds;
import com.midara.ads.MidaraAdsListener;

/**
 * This class will interact with C++ code.
 * It is used as a part of JNI bridge, for MidaraAds static functions
 */
public class MidaraAdsInterface implements MidaraAdsListener {

    /**
     * Holds the single listener handed to MidaraAds; stays null until init() runs.
     */
    private static MidaraAdsInterface sInstance = null;

    /*
    * Initializes MidaraAdsInterface
    */
    public static void init() {
        // Each call builds a new listener and registers it, replacing any earlier one.
        sInstance = new MidaraAdsInterface();

        MidaraAds.init(sInstance);
    }

    /*
    *  MidaraAdsInterface is used to play videos via C++ code.
    *  "source" identify where resource could be found. "location" is used as file name or as url address
     */
    public static void playVideo(String location, int source) {
        // Source 1 prefixes the internal files path and 2 the external dir, both read as storage.
        // Any other value sends location unchanged as a URL. Nothing adds a separator, so location
        // needs a leading one: "/ad.mp4" gives ".../files/ad.mp4".
        switch (source) {
            case 1: // internal files directory
                MidaraAds.playVideo(ClawActivityCommon.mActivity, ClawActivityCommon.mFilesDir.getAbsolutePath() + location, MidaraAds.Source.STORAGE);
                break;
            case 2: // external directory
                MidaraAds.playVideo(ClawActivityCommon.mActivity, ClawActivityCommon.mExternalDir + location, MidaraAds.Source.STORAGE);
                break;
            default:
                MidaraAds.playVideo(ClawActivityCommon.mActivity, location, MidaraAds.Source.URL);
                break;
        }
    }

    /**
     * Uses the same source codes and path joining as playVideo.
     */
    public static void showBanner(String location, int source) {
        switch (source) {
            case 1: // internal files directory
                MidaraAds.showBanner(ClawActivityCommon.mActivity, ClawActivityCommon.mFilesDir.getAbsolutePath() + location, MidaraAds.Source.STORAGE);
                break;
            case 2: // external directory
                MidaraAds.showBanner(ClawActivityCommon.mActivity, ClawActivityCommon.mExternalDir + location, MidaraAds.Source.STORAGE);
                break;
            default:
                MidaraAds.showBanner(ClawActivityCommon.mActivity, location, MidaraAds.Source.URL);
                break;
        }
    }

    public static void closeActivePlacement(){
        MidaraAds.closeActivePlacement(ClawActivityCommon.mActivity);
    }

    /**
     * Each listener callback below forwards straight to its native counterpart with no extra
     * state.
     */
    @Override
    public void onVideoStarted() {
        nativeVideoStarted();
    }

    @Override
    public void onVideoFinished(boolean completed) {
        nativeVideoFinished(completed);
    }

    @Override
    public void onVideoError() {
        nativeVideoError();
    }

    @Override
    public void onBannerShown() {
        nativeBannerShown();
    }

    @Override
    public void onBannerClosed() {
        nativeBannerClosed();
    }

    @Override
    public void onAction() {
        nativeOnAction();
    }

    /*
    * Propagates "video finished" callback from Java to C++
     */
    private native void nativeVideoFinished(boolean completed);

    /*
    * Propagates "on video started" callback from Java to C++
     */
    private native void nativeVideoStarted();

    /*
    * Propagates "video error" callback from Java to C++
     */
    private native void nativeVideoError();

    /*
    * Propagates "banner closed" callback from Java to C++
     */
    private native void nativeBannerClosed();

    /*
    * Propagates "banner shown" callback from Java to C++
     */
    private native void nativeBannerShown();

    /**
     * Propagates "action" callback from Java to C++.
     */
    private native void nativeOnAction();
}
