/*
 * Starts the launcher under Robolectric and checks the statics and the listener it sets. It also
 * checks that every download-screen resource id from ClawConfig resolves, in the inflated layout
 * or as a non-empty string. Finally, it checks that the licence key comes from the engine shadow.
 */
package com.Nornetia.Android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.midara.ads.MidaraAds;
import com.midara.ads_interface.MidaraAdsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Engine;

@RunWith(RobolectricTestRunner.class)
public class ClawActivityCommonTest
{
	@Test public void startSetsTheSharedStateAndRegistersTheAdsListener()
	{
		ClawActivityCommon activity = Robolectric.buildActivity(ClawActivityCommon.class).setup().get();

		assertEquals(activity, ClawActivityCommon.mActivity);
		assertEquals(activity.getFilesDir(), ClawActivityCommon.mFilesDir);
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), ClawActivityCommon.mExternalDir);
		// onCreate's MidaraAdsInterface.init is expected to leave a MidaraAdsInterface as the
		// listener that MidaraAds calls.
		assertTrue(MidaraAds.sListener instanceof MidaraAdsInterface);
	}

	@Test public void downloadScreenResolvesEveryViewAndString()
	{
		ClawActivityCommon activity = Robolectric.buildActivity(ClawActivityCommon.class).setup().get();
		// Inflating with a null parent is enough here, since only view ids are looked up and not
		// layout params.
		View main = LayoutInflater.from(activity).inflate(ClawConfig.dlMainLayout(), null);

		for (int id : new int[] { ClawConfig.dlStatusText(), ClawConfig.dlProgressAsFraction(),
				ClawConfig.dlProgressAsPercentage(), ClawConfig.dlProgressAverageSpeed(),
				ClawConfig.dlProgressTimeRemaining(), ClawConfig.dlDownloaderDashboard(),
				ClawConfig.dlApproveCellular(), ClawConfig.dlPauseButton(), ClawConfig.dlWifiSettingsButton(),
				ClawConfig.dlProgressBar(), ClawConfig.dlResumeOverCellular(), ClawConfig.dlProgressErrorMsg() })
			assertNotNull(main.findViewById(id));
		for (int id : new int[] { ClawConfig.dlTextButtonResume(), ClawConfig.dlTextButtonPause(),
				ClawConfig.dlKBps(), ClawConfig.dlTimeRemaining() })
			assertFalse(activity.getString(id).isEmpty());
	}

	@Test public void licenceKeyIsAskedOfTheEngineAndNoneIsMade()
	{
		// The engine shadow's call list is static and shared across tests, so it is cleared first
		// to check that exactly one call is made.
		Engine.calls.clear();
		assertNull(ClawConfig.getLicenseKey());
		assertEquals(asList("getLicenseKey() -> no key"), Engine.calls);
	}
}
