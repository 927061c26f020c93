/*
 * Shows a single image banner whose URI is the launching intent's data, and reports its lifecycle
 * to the listener held in MidaraAds.sListener, so MidaraAds.init must have been called first.
 * Creation reports onBannerShown, and each touch-down reports onAction. A close tap or a loss of
 * window focus reports onBannerClosed and then finishes with RESULT_OK. The mClosingActivity flag
 * makes that close path run at most once, whichever trigger comes first.
 */
package com.midara.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Method;

public class MidaraBannerActivity extends Activity implements View.OnTouchListener {

    /**
     * Set on the first close and never cleared, so later close taps or focus changes neither
     * report again nor call finish twice.
     */
    private boolean mClosingActivity = false;
    private ImageView mImageView;

    void stopActivity() {
        if( !mClosingActivity ) {
            mClosingActivity = true;
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onButtonCloseTap( View view )
    {
        // Focus loss may already have reported the close, so the listener is only told when no
        // close is under way.
        if( !mClosingActivity ) {
            MidaraAds.sListener.onBannerClosed();
        }
        stopActivity();
    }

    /**
     * Returns 0 when the reflective lookup fails for any reason. 0 never equals
     * R.style.PopupBanner, so the width adjustment is then skipped.
     */
    int getThemeId() {
        int themeId = 0;
        // getThemeResId is not public, so it is looked up by reflection
        try {
            Method methodGetThemeResId = Context.class.getMethod("getThemeResId");
            methodGetThemeResId.setAccessible(true);
            themeId = (Integer)methodGetThemeResId.invoke(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return themeId;
    }

    @Override
    protected void onCreate( Bundle savedInstanceBundle )
    {
        super.onCreate( savedInstanceBundle );

        setContentView(R.layout.midara_banner_activity);

        mImageView = findViewById(R.id.midara_banner_img);
        mImageView.setOnTouchListener(this);

        mImageView.setImageURI( getIntent().getData() );

        // Only the popup style needs this. Its root layout width is set to the display's full
        // pixel width, for example 1080 on a 1080-pixel-wide screen.
        if (getThemeId() == R.style.PopupBanner) {
            // If is Popup Banner we need to manually adjust its width
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            FrameLayout l = findViewById(R.id.banner_activity_layout);
            ViewGroup.LayoutParams lp = l.getLayoutParams();
            lp.width = dm.widthPixels;
            l.setLayoutParams( lp );
        }

        MidaraAds.sListener.onBannerShown();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            MidaraAds.sListener.onAction();
        }
        // Returning true consumes every touch, so the image takes no other click or gesture
        // handling.
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus means another window appeared on top, so the banner is closed
        if( !hasFocus && !mClosingActivity) {
            MidaraAds.sListener.onBannerClosed();
            stopActivity();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
