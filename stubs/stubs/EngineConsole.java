package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawConfig;
import com.Nornetia.Android.ClawRegex;
import com.midara.ads.R;
import com.midara.ads_interface.MidaraAdsInterface;
import com.midara.analytics.HA;
import com.soltenia.er.ReportRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the game's C++ engine, its calling side: the start command of the README. Under
 * Robolectric it starts ClawActivityCommon as Android would, then reads one command a line from
 * standard input and makes the engine's calls. It also plays the device's part that Robolectric
 * leaves out: it brings up the activity that the app starts, closes the one that is finished, and
 * feeds media and touch events to the open placement.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineConsole
{
	private Activity launcher;
	private ActivityController<? extends Activity> open;
	private int openRequestCode;
	private MediaPlayer player;

	@Test public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		launcher = Robolectric.buildActivity(ClawActivityCommon.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		ReportServer.start(Uri.parse(launcher.getString(com.midara.cinderella.R.string.error_report_url)).getPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.trim().isEmpty()) continue;
			System.out.println("> " + line);
			try {
				command(line.trim().split("\\s+"));
			}
			catch (Exception e) {
				System.out.println("failed: " + e);
			}
			settle();
		}
	}

	private void command(String[] w) throws Exception
	{
		switch (w[0]) {
		case "video": MidaraAdsInterface.playVideo(w[1], Integer.parseInt(w[2])); break;
		case "banner": MidaraAdsInterface.showBanner(w[1], Integer.parseInt(w[2])); break;
		case "close": MidaraAdsInterface.closeActivePlacement(); break;
		case "prepared": prepared(Integer.parseInt(w[1])); break;
		case "tick": tick(); break;
		case "complete": shadowOf(videoView()).getOnCompletionListener().onCompletion(player); break;
		case "error": shadowOf(videoView()).getOnErrorListener().onError(player, Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
		case "tap": tap(); break;
		case "closebutton": open.get().findViewById(R.id.close_button).performClick(); break;
		case "blur": open.get().onWindowFocusChanged(false); break;
		case "filter": filter(Integer.parseInt(w[1]), w[2].charAt(0), w[3], rest(w, 4)); break;
		case "device": device(); break;
		case "network": System.out.println("connection status: " + HA.connectionStatus()); break;
		case "request": System.out.println("response: " + Arrays.toString(HA.doHttpsRequest(w[1], w[2], new String[0], new String[0], w.length > 3 ? w[3] : null))); break;
		case "licence": System.out.println("licence key: " + ClawConfig.getLicenseKey()); break;
		case "crash": crash(w[1], rest(w, 2)); break;
		case "send":
			((EditText)open.get().findViewById(com.midara.cinderella.R.id.feedback)).setText(rest(w, 1));
			open.get().findViewById(com.midara.cinderella.R.id.send).performClick();
			break;
		case "cancel": open.get().findViewById(com.midara.cinderella.R.id.cancel).performClick(); break;
		case "back": open.get().onBackPressed(); break;
		default: System.out.println("unknown command: " + w[0]);
		}
	}

	/** The words from index from on, joined by spaces. */
	private static String rest(String[] w, int from)
	{
		return String.join(" ", Arrays.copyOfRange(w, from, w.length));
	}

	/** The engine opens the report screen for a native crash; a Java exception reaches the app's handler. */
	private void crash(String kind, String detail)
	{
		if (kind.equals("native"))
			launcher.startActivity(new Intent(launcher, ReportRequest.class).putExtra("crash_type", 0).putExtra("minidump_path", detail));
		else
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException(detail));
	}

	private static void filter(int offset, char ch, String pattern, String text) throws Exception
	{
		ClawRegex regex = new ClawRegex(pattern);
		System.out.println("String: " + regex.Replace(text, offset, ch));
		System.out.println("byte[]: " + new String(regex.Replace(text.getBytes("UTF-8"), offset, ch), "UTF-8"));
	}

	private static void device()
	{
		String[] names = { "appVersion", "osVersion", "manufacturer", "model", "carrier", "location", "language",
				"gaid", "androidId", "uuid", "screenWidth", "screenHeight", "deviceType", "bundleId" };
		String[] info = HA.fillDeviceInfo();
		for (int i = 0; i < info.length; i++) System.out.println(names[i] + ": " + info[i]);
	}

	private VideoView videoView()
	{
		return (VideoView)open.get().findViewById(R.id.midara_video_view);
	}

	/** The media of the open video is ready: a player of that duration is handed to the app. */
	private void prepared(int durationMs) throws Exception
	{
		String uri = open.getIntent().getData().toString();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		player = new MediaPlayer();
		player.setDataSource(uri);
		player.prepare();
		shadowOf(videoView()).setDuration(durationMs);
		shadowOf(videoView()).getOnPreparedListener().onPrepared(player);
		printCounter();
	}

	/** One second of playback passes. */
	private void tick()
	{
		// Playback is not real here: the position moves on by a seek of 1000 ms and the main
		// looper runs for one second, where a playing VideoView on a device advances by itself.
		videoView().seekTo(videoView().getCurrentPosition() + 1000);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		printCounter();
	}

	private void printCounter()
	{
		System.out.println("counter: " + ((TextView)open.get().findViewById(R.id.video_counter_text)).getText());
	}

	/** A press on the video or on the banner's image. */
	private void tap()
	{
		View view = open.get().findViewById(open.get().findViewById(R.id.midara_video_view) != null ? R.id.midara_video_view : R.id.midara_banner_img);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * What Android does after a call: runs what the app posted, closes the screen that the app
	 * finished or asked to finish, and brings up the one that it started.
	 */
	private void settle() throws Exception
	{
		ShadowLooper.idleMainLooper();
		while (!Engine.finishRequests.isEmpty())
			if (Engine.finishRequests.remove(0) == openRequestCode && open != null) open.get().finish();
		if (open != null && open.get().isFinishing()) {
			open.pause().stop().destroy();
			System.out.println("screen closed: " + open.get().getClass().getSimpleName());
			open = null;
		}
		// Only one started activity is brought up per command, and only one screen is kept open at
		// a time, where Android would start every queued one.
		ShadowActivity.IntentForResult next = shadowOf(launcher).getNextStartedActivityForResult();
		if (next != null) {
			Class<? extends Activity> screen = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
			open = Robolectric.buildActivity(screen, next.intent).setup();
			openRequestCode = next.requestCode;
			System.out.println("screen opened: " + screen.getSimpleName() + " " + next.intent.getData());
		}
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null) {
			System.out.println("service started: " + service.getComponent().getShortClassName());
			ServiceController<? extends IntentService> uploader =
					Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(IntentService.class), service);
			// The service's work runs at once by idling its service looper here, where Android
			// would run onHandleIntent on a worker thread; only one queued service is run per
			// command.
			uploader.create().startCommand(0, 1);
			shadowOf((Looper)ReflectionHelpers.getField(uploader.get(), "mServiceLooper")).idle();
			uploader.destroy();
		}
	}
}
