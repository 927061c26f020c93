package com.Nornetia.Android;

import android.app.Activity;
import android.os.Bundle;

import com.midara.ads_interface.MidaraAdsInterface;

import java.io.File;

/**
 * The launcher activity. It keeps the state that the JNI bridges read and registers the ads listener
 * before the engine's first call.
 */
public class ClawActivityCommon extends Activity
{
	public static Activity mActivity;
	public static File mFilesDir;
	public static String mExternalDir;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActivity = this;
		mFilesDir = getFilesDir();
		File externalDir = getExternalFilesDir(null);
		mExternalDir = externalDir != null ? externalDir.getAbsolutePath() : "";
		MidaraAdsInterface.init();
	}

}
