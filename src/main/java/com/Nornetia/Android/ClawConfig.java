/*
 * Holds fixed settings and resource-id getters for code that must reach the application's
 * resources from another package. It has a license-check flag, a salt array and a license key read
 * from native code. Two mutable account and native-activity switches can be set at runtime. The
 * remaining getters each return one layout, view or string id from com.midara.cinderella.R, so
 * callers never import that R class directly.
 */
package com.Nornetia.Android;

import com.midara.cinderella.R;

public class ClawConfig
{
	/**
	 * A compile-time constant, so any branch that tests it can be removed by the compiler when it
	 * is false.
	 */
	public static final boolean mLicenseCheck = false;

	public static final byte[] mLicenseSalt = new byte[] {
		 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	/**
	 * Implemented in native code: a library that registers this method must be loaded before
	 * getLicenseKey is called, or the call throws UnsatisfiedLinkError.
	 */
	private static native String nativeGetLicenseKey();
	public static String getLicenseKey() { return nativeGetLicenseKey(); }
	
	
	/**
	 * Not final, unlike the fields above, so other code can switch these flags at runtime and
	 * readers see the current value.
	 */
	public static boolean mGetAccounts = false;
	public static boolean mNativeActivity = false;

	/**
	 * Ids come from the application's R, not the library's own, so they match the resources that
	 * are packaged with the app.
	 */
	public static final int dlMainLayout()			{ return R.layout.main;	}
	public static final int dlStatusText()			{ return R.id.statusText; }
	public static final int dlProgressAsFraction()	{ return R.id.progressAsFraction; }
	public static final int dlProgressAsPercentage(){ return R.id.progressAsPercentage; }
	public static final int dlProgressAverageSpeed(){ return R.id.progressAverageSpeed; }
	public static final int dlProgressTimeRemaining(){ return R.id.progressTimeRemaining; }
	public static final int dlDownloaderDashboard()	{ return R.id.downloaderDashboard; }
	public static final int dlApproveCellular()		{ return R.id.approveCellular; }
	public static final int dlPauseButton()			{ return R.id.pauseButton; }
	public static final int dlWifiSettingsButton()	{ return R.id.wifiSettingsButton; }
	public static final int dlProgressBar()			{ return R.id.progressBar; }
	public static final int dlResumeOverCellular()	{ return R.id.resumeOverCellular; }
	public static final int dlProgressErrorMsg()	{ return R.id.progressErrorMsg; }
	
	public static final int dlTextButtonResume()	{ return R.string.text_button_resume; }
	public static final int dlTextButtonPause()		{ return R.string.text_button_pause; }
	public static final int dlKBps()				{ return R.string.kilobytes_per_second; }
	public static final int dlTimeRemaining()		{ return R.string.time_remaining; }


}
