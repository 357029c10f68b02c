/*
 * Drives the main screen end to end: each test launches it through Start.launch, pushes synthetic
 * frames through the camera's preview callback with feed, and moves the paused main looper's clock
 * by hand. frame builds uniform frames in which only the V chroma varies, and feed reads the
 * reading off the next started activity.
 */
package heart.beat.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "heart.beat.monitor")
public class HeartRateMonitorTest {

	/**
	 * V chroma values handed to frame; feed swaps DIP in for the steady value on a dip frame.
	 */
	static final int NO_FINGER = 0x70, DIP = 0xAC, FINGER = 0xBF;

	HeartRateMonitor activity;
	/**
	 * t starts at 0 and steps by 50, so -1 is never hit and there is no extra dip unless a test
	 * sets one.
	 */
	long extraDip = -1;

	@Before
	public void launch() throws Exception {
		activity = (HeartRateMonitor) Start.launch();
		// Frames then advance only with the test's clock, so drawing adds no time to a beat.
		ShadowChoreographer.setPaused(true);
	}

	/** A uniform YUV420SP frame: luma 0x80, every chroma pair (v, 0x80). */
	static byte[] frame(int width, int height, int v) {
		byte[] data = new byte[width * height * 3 / 2];
		// Luma bytes and odd-index chroma bytes get 0x80, and even-index chroma bytes get v: for
		// 4x2 the array has 12 bytes, with 0-7 luma, 8 and 10 v, 9 and 11 0x80.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i < width * height || i % 2 == 1 ? 0x80 : v);
		return data;
	}

	static Camera camera() throws Exception {
		Field field = HeartRateMonitor.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(null);
	}

	/**
	 * Feeds a frame every 50 ms for up to ms, a red dip at the start of each period when periodMs
	 * is above 0 and one more at extraDip, until the screen finishes. Returns the reading handed to
	 * Result, or null.
	 */
	String feed(int v, long periodMs, long ms) throws Exception {
		Camera camera = camera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		for (long t = 0; t < ms && !activity.isFinishing(); t += 50) {
			// With a period of 800, dips fall on t = 0, 800, 1600 and so on, every 16th frame;
			// extraDip must be a multiple of 50 to be hit.
			boolean dip = periodMs > 0 && t % periodMs == 0 || t == extraDip;
			shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, dip ? DIP : v));
			// Advancing the paused clock by the frame gap runs what the screen has queued and
			// makes 50 ms pass between frames.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// This is null when nothing was started, and feed then returns null.
		Intent started = shadowOf(activity).getNextStartedActivity();
		return started == null ? null : started.getStringExtra("result");
	}

	@Test
	public void steadyPulseGivesItsBpmAndALaterMeasurementStartsAfresh() throws Exception {
		// Dips every 800 ms are 60000 / 800 = 75 beats a minute; every 500 ms gives 120.
		assertEquals("75", feed(FINGER, 800, 20000));
		// A minute of idle runs out whatever the first run left queued before the second launch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		activity = (HeartRateMonitor) Start.launch();
		assertEquals("120", feed(FINGER, 500, 20000));
	}

	@Test
	public void anOddBeatIsLeftOutOfTheReading() throws Exception {
		// Dips come every full second plus one at 8500 ms; the 500 ms gaps around it would read
		// 120, yet the result stays 60000 / 1000 = 60.
		extraDip = 8500;
		assertEquals("60", feed(FINGER, 1000, 20000));
	}

	@Test
	public void noFingerStartsNoCountdown() throws Exception {
		TextView head = activity.findViewById(R.id.head);
		String before = head.getText().toString();
		assertNull(feed(NO_FINGER, 0, 6000));
		assertEquals(before, head.getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void beatIndicatorTurnsRedOnADipAndGreenAfter() throws Exception {
		View image = activity.findViewById(R.id.image);
		Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		// Four finger frames come first, then a single dip frame; the centre pixel lies inside the
		// circle HeartbeatView draws.
		feed(FINGER, 0, 200);
		feed(DIP, 0, 50);
		image.draw(new Canvas(bitmap));
		assertEquals(Color.RED, bitmap.getPixel(image.getWidth() / 2, image.getHeight() / 2));
		feed(FINGER, 0, 50);
		image.draw(new Canvas(bitmap));
		assertEquals(Color.GREEN, bitmap.getPixel(image.getWidth() / 2, image.getHeight() / 2));
	}

	@Test
	public void beepFollowsTheStatusPlaySetting() throws Exception {
		feed(FINGER, 0, 3000);
		assertTrue(shadowOf(HeartRateMonitor.beep).wasResourcePlayed(R.raw.beep));

		activity.findViewById(R.id.ivSettings).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		// The settings screen is built from the intent the main screen started, and setChecked
		// persists the preference for the relaunch.
		Preferences preferences = Robolectric.buildActivity(Preferences.class, settings).setup().get();
		CheckBoxPreference statusPlay = (CheckBoxPreference) preferences.findPreference("statusPlay");
		assertTrue(statusPlay.isChecked());
		statusPlay.setChecked(false);

		activity = (HeartRateMonitor) Start.launch();
		feed(FINGER, 0, 3000);
		assertFalse(shadowOf(HeartRateMonitor.beep).wasResourcePlayed(R.raw.beep));
	}

	@Test
	public void launcherOpensTheMainScreenWithThePreviewRunning() throws Exception {
		assertTrue(shadowOf(camera()).isPreviewing());
	}

	@Test
	public void historyAndMoreAppsOpen() {
		activity.findViewById(R.id.tvHome2).performClick();
		assertEquals(HistoryDisplay.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// A PopupMenu here is only a source of a real Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(activity, null).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.item4));
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString().startsWith("https://admin.appnext.com/"));
	}

	@Test
	public void redAverageOfKnownFrames() {
		assertEquals(130, ImageProcessing.decodeYUV420SPtoRedAvg(frame(4, 2, 0x80), 4, 2));
		assertEquals(104, ImageProcessing.decodeYUV420SPtoRedAvg(frame(4, 2, 0x70), 4, 2));
		assertEquals(255, ImageProcessing.decodeYUV420SPtoRedAvg(frame(4, 2, 0xFF), 4, 2));
	}
}
