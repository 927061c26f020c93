package stubs;

import android.app.Activity;

import com.Nornetia.Android.ClawConfig;
import com.midara.ads_interface.MidaraAdsInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's C++ engine, its native side: Robolectric shadows of the native methods
 * of MidaraAdsInterface and ClawConfig, registered in robolectric.properties. Each callback that
 * reaches the engine is printed and kept in order. The engine gives no licence key.
 */
public class Engine
{
	/** The callbacks that reached the engine, in order. */
	public static final List<String> calls = new ArrayList<>();
	/** The request codes that activities asked the system to finish with finishActivity. */
	public static final List<Integer> finishRequests = new ArrayList<>();

	static void reached(String call)
	{
		calls.add(call);
		System.out.println("engine <- " + call);
	}

	@Implements(MidaraAdsInterface.class)
	public static class Ads
	{
		@Implementation protected void nativeVideoStarted() { reached("onVideoStarted()"); }
		@Implementation protected void nativeVideoFinished(boolean completed) { reached("onVideoFinished(" + completed + ")"); }
		@Implementation protected void nativeVideoError() { reached("onVideoError()"); }
		@Implementation protected void nativeBannerShown() { reached("onBannerShown()"); }
		@Implementation protected void nativeBannerClosed() { reached("onBannerClosed()"); }
		@Implementation protected void nativeOnAction() { reached("onAction()"); }
	}

	@Implements(ClawConfig.class)
	public static class Config
	{
		@Implementation protected static String nativeGetLicenseKey()
		{
			reached("getLicenseKey() -> no key");
			return null;
		}
	}

	/** The system's side of Activity.finishActivity, which Robolectric leaves out: it is recorded. */
	@Implements(Activity.class)
	public static class Host extends ShadowActivity
	{
		/**
		 * Unlike Android, where finishActivity finishes the activity this one started with that
		 * request code, this shadow only records the code and finishes nothing.
		 */
		@Implementation protected void finishActivity(int requestCode) { finishRequests.add(requestCode); }
	}
}
