/*
 * Drives the ad placements through MidaraAdsInterface as the engine would, then plays the device's
 * part by hand. Each test takes the intent the launcher started, builds that screen with
 * Robolectric and fires its listeners or views. The Engine shadow records which native callbacks
 * arrive and in what order, and which request codes were asked to finish. Every test therefore
 * clears both lists after the launcher has started.
 */
package com.midara.ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.Nornetia.Android.ClawActivityCommon;
import com.midara.ads_interface.MidaraAdsInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.Engine;

@RunWith(RobolectricTestRunner.class)
public class PlacementsTest {

    private Activity launcher;

    @Before public void start() {
        // The launcher must exist first, since the placements are started from it and the tests
        // read its started intents.
        launcher = Robolectric.buildActivity(ClawActivityCommon.class).setup().get();
        Engine.calls.clear();
        Engine.finishRequests.clear();
    }

    /**
     * Fails unless the next activity the launcher started is the expected screen, then builds that
     * screen with the same intent so it sees the same data URI.
     */
    private <T extends Activity> ActivityController<T> opened(Class<T> screen) {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static ShadowVideoView videoView(Activity activity) {
        return shadowOf((VideoView)activity.findViewById(R.id.midara_video_view));
    }

    @Test public void videoPlaysToTheEndAndReportsFinishedOnce() throws Exception {
        MidaraAdsInterface.playVideo("/ad.mp4", 1);
        ActivityController<MidaraVideoActivity> video = opened(MidaraVideoActivity.class);
        MidaraVideoActivity activity = video.get();
        // The second argument 1 makes a relative path resolve under the internal files directory;
        // 2 in the banner test resolves under the external one.
        String uri = "file://" + ClawActivityCommon.mFilesDir.getAbsolutePath() + "/ad.mp4";
        assertEquals(uri, activity.getIntent().getData().toString());

        // A 30500 ms clip is expected to show 30, so the counter shows whole seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(30500, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(uri);
        player.prepare();
        videoView(activity).getOnPreparedListener().onPrepared(player);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading_indicator).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logo_img).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_counter).getVisibility());
        assertEquals("30", ((TextView)activity.findViewById(R.id.video_counter_text)).getText().toString());

        videoView(activity).getOnCompletionListener().onCompletion(player);
        assertTrue(activity.isFinishing());
        // The calls are read only after destroy, so the finished callback may come from any step
        // up to it.
        video.pause().stop().destroy();
        assertEquals(asList("onVideoStarted()", "onVideoFinished(true)"), Engine.calls);
    }

    @Test public void videoErrorReportsErrorThenUnwatchedFinish() {
        MidaraAdsInterface.playVideo("https://localhost/ad.mp4", 0);
        ActivityController<MidaraVideoActivity> video = opened(MidaraVideoActivity.class);
        // A null player is passed; the error callback comes first, and the finish then reports the
        // ad as not watched.
        videoView(video.get()).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertTrue(video.get().isFinishing());
        video.pause().stop().destroy();
        assertEquals(asList("onVideoError()", "onVideoFinished(false)"), Engine.calls);
    }

    @Test public void bannerReportsShownActionClosedAndTakesTheDisplayWidth() {
        MidaraAdsInterface.showBanner("/banner.png", 2);
        Activity banner = opened(MidaraBannerActivity.class).get();
        assertEquals("file://" + ClawActivityCommon.mExternalDir + "/banner.png", banner.getIntent().getData().toString());
        assertEquals(banner.getResources().getDisplayMetrics().widthPixels,
                banner.findViewById(R.id.banner_activity_layout).getLayoutParams().width);

        View image = banner.findViewById(R.id.midara_banner_img);
        // A down followed by an up on the image counts as one tap and gives exactly one onAction.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        banner.findViewById(R.id.close_button).performClick();
        assertTrue(banner.isFinishing());
        assertEquals(asList("onBannerShown()", "onAction()", "onBannerClosed()"), Engine.calls);
    }

    @Test public void closeFinishesTheLastPlacementAndNothingWhenNoneOpened() {
        // Resetting the static to 0 clears whatever an earlier test opened. Closing with nothing
        // open writes one MidaraAds log line and asks for no finish.
        ReflectionHelpers.setStaticField(MidaraAds.class, "mCurrentActivity", 0);
        MidaraAdsInterface.closeActivePlacement();
        assertTrue(Engine.finishRequests.isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("MidaraAds").size());

        MidaraAdsInterface.showBanner("/banner.png", 1);
        ShadowActivity.IntentForResult banner = shadowOf(launcher).getNextStartedActivityForResult();
        MidaraAdsInterface.playVideo("/ad.mp4", 1);
        ShadowActivity.IntentForResult video = shadowOf(launcher).getNextStartedActivityForResult();
        MidaraAdsInterface.closeActivePlacement();
        // Each placement is started for result with its own request code, and close finishes only
        // the latest one, the video.
        assertNotEquals(banner.requestCode, video.requestCode);
        assertEquals(asList(video.requestCode), Engine.finishRequests);
    }

    @Test public void withoutListenerNothingOpens() {
        // Without a listener playVideo starts nothing; the next launcher's init sets the listener
        // again.
        MidaraAds.sListener = null;
        MidaraAdsInterface.playVideo("/ad.mp4", 1);
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
