package com.midara.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Static entry point for video and banner placements. It keeps one listener and the request code
 * of the last opened placement.
 */
public class MidaraAds {

    public static enum Source {
        PACKAGE,
        STORAGE,
        URL
    }

    /////////////////////////////////////////////////////////////////////
    //                          PUBLIC
    /////////////////////////////////////////////////////////////////////
    /**
     * Registers the listener. Must be called before any other method.
     */
    public static void init( MidaraAdsListener listener ) {
        sListener = listener;
    }

    // Call this to display a video in your activity.
    // name - video name
    // source - location of media
    public static void playVideo(Activity context, String name, Source source ) {

        if ( sListener == null ) {
            Logger.E( "HuugeAds not initialized! Please call the init() function first!");
            return;
        }

        Uri uri = getUri( context, name, source );

        Logger.I("Opening video at: " + uri.toString());
        // The media Uri is passed as intent data, and the placement activity reads it back with
        // getIntent().getData().
        Intent i = new Intent(Intent.ACTION_RUN, uri, context, MidaraVideoActivity.class );
        // The request code is also the key that closeActivePlacement passes to finishActivity.
        context.startActivityForResult(i, VIDEO_ACTIVITY );
        mCurrentActivity = VIDEO_ACTIVITY;
    }

    // Call this to display a banner in your activity.
    // name - banner name
    // source - location of media
    public static void showBanner(Activity context, String name, Source source ) {
        if ( sListener == null ) {
            Logger.E( "HuugeAds not initialized! Please call the init() function first!");
            return;
        }

        Uri uri = getUri( context, name, source );

        Logger.I("Opening banner at: " + uri.toString());

        Intent i = new Intent(Intent.ACTION_RUN, uri, context, MidaraBannerActivity.class);
        context.startActivityForResult(i, BANNER_ACTIVITY );
        mCurrentActivity = BANNER_ACTIVITY;
    }

    // Call this to close the most recently opened placement activity.
    public static void closeActivePlacement(Activity context ) {

        if ( sListener == null ) {
            Logger.E( "HuugeAds not initialized! Please call the init() function first!");
            return;
        }

        // Zero means no placement has been opened yet. After a placement ends, the field keeps its
        // last request code.
        if ( mCurrentActivity == 0 ) {
            Logger.E( "HuugeAds error: attempting to close a non-existant activity!");
            return;
        }

        // Close whichever activity is active/visible.
        context.finishActivity(mCurrentActivity);
    }

    /////////////////////////////////////////////////////////////////////
    //                          PRIVATE
    /////////////////////////////////////////////////////////////////////
    private static final int VIDEO_ACTIVITY = 2;
    /**
     * Request codes are nonzero so that 0 can mean "none opened".
     */
    private static final int BANNER_ACTIVITY = 1;

    private static int mCurrentActivity = 0;

    /**
     * This is public so the placement activities can call it directly. They do not check for null,
     * so init must come before any placement is shown.
     */
    public static MidaraAdsListener sListener = null;

    // Returns the uri depending on the source
    private static Uri getUri( Activity context, String name, Source source ) {
        Uri uri;

        // A null source throws NullPointerException at this switch.
        switch(source) {
            // User has placed media in his /res/ folder.
            case PACKAGE:
                uri = Uri.parse("android.resource://" + context.getPackageName() + "/"
                        + context.getResources().getIdentifier(context.getPackageName()
                        + ":raw/" + name, null, null));
                break;
            // User has stored media somewhere else on internal storage.
            case STORAGE:
                uri = Uri.parse("file://" + name);
                break;
            // User wants to play media from online.
            case URL:
                uri = Uri.parse(name);
                break;
            default:
                uri = Uri.parse(name);
                break;
        }
        return uri;
    }

}
