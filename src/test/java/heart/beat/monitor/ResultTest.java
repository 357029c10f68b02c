/*
 * Exercises the result screen opened with a reading the way the main screen opens it. start and
 * open build it through setup, click presses a view and hands back the intent that press started,
 * and assertBackOnMain checks that the screen went home and is finishing. The share tests follow
 * the started intents on into Contacts and TwitterUpdate, and the last test counts visits across
 * many Result instances.
 */
package heart.beat.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

	/**
	 * The store link expected from both the rate button and the review dialog's Yes.
	 */
	static final String STORE = "market://details?id=com.example.heartratemonitor";

	/** Opens Result as HeartRateMonitor.computeResult does. */
	static ActivityController<Result> start(String reading) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Result.class);
		intent.putExtra("result", reading);
		return Robolectric.buildActivity(Result.class, intent).setup();
	}

	static Result open(String reading) {
		return start(reading).get();
	}

	static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Gives null when the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	static void assertBackOnMain(Activity activity, Intent started) {
		assertEquals(HeartRateMonitor.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void categoryImageFollowsTheReading() {
		// The pairs straddle the two cut points: 91 is above average, 90 and 61 are average, 60 is
		// below.
		String[] readings = { "91", "90", "61", "60" };
		int[] images = { R.drawable.above_average, R.drawable.average, R.drawable.average, R.drawable.below_average };
		for (int i = 0; i < readings.length; i++) {
			ImageView image = open(readings[i]).findViewById(R.id.ivResult);
			assertEquals(readings[i], images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void doneSavesReadingNoteAndDate() {
		Result result = open("72");
		((EditText) result.findViewById(R.id.etResult)).setText("after a run");
		assertBackOnMain(result, click(result, R.id.tvDone));
		assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());

		HistoryDatabase db = new HistoryDatabase(result).open();
		Cursor row = db.getDatabaseCursor();
		assertTrue(row.moveToFirst());
		assertEquals("72", row.getString(1));
		// Column 2 holds the note, a newline, then the save date; only the first 10 characters of
		// the date are compared.
		String[] desc = row.getString(2).split("\n");
		assertEquals("after a run", desc[0]);
		assertEquals(ScanDate.getDate().substring(0, 10), desc[1].substring(0, 10));
		db.close();
	}

	@Test
	public void discardRateAndBack() {
		Result result = open("72");
		assertEquals(STORE, click(result, R.id.rateResult).getDataString());
		assertBackOnMain(result, click(result, R.id.tvDiscard));

		result = open("72");
		// Back has the same effect as Discard: home is started and the screen is finishing.
		result.onBackPressed();
		assertBackOnMain(result, shadowOf(result).getNextStartedActivity());
	}

	@Test
	public void screenIsKeptOnOnlyWhileShown() {
		ActivityController<Result> controller = start("72");
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void shareOpensAndClosesTheMenu() {
		Result result = open("72");
		FrameLayout.LayoutParams panel = (FrameLayout.LayoutParams) result.findViewById(R.id.slidingPanel).getLayoutParams();
		click(result, R.id.share);
		// One second outlasts the 400 ms slide, so its end listener has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// panel is the very params object that setLeftMargin changes and sets back, so it shows
		// the new margin without being fetched again; once expanded, the margin equals the menu
		// panel's width.
		assertEquals(result.findViewById(R.id.menuPanel).getLayoutParams().width, panel.leftMargin);
		assertTrue(panel.leftMargin > 0);
		click(result, R.id.share);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// CollapseAnimation resets the margin as its slide starts and does nothing at its end, so
		// 0 is the final value.
		assertEquals(0, panel.leftMargin);
	}

	@Test
	public void sharesByEmailAndMessaging() {
		Result result = open("72");
		Intent email = click(result, R.id.menu_gmail);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("plain/text", email.getType());
		assertEquals("My heart rate is 72 bpm", email.getStringExtra(Intent.EXTRA_TEXT));

		Intent message = click(result, R.id.menu_messaging);
		assertEquals("vnd.android-dir/mms-sms", message.getType());
		assertEquals("My heart rate is 72 bpm", message.getStringExtra("sms_body"));
	}

	@Test
	public void sharesWithAPickedContactBySms() {
		// The intent the contact item started is reused to build Contacts twice, once per outcome.
		Intent started = click(open("72"), R.id.menu_contact);
		Contacts contacts = Robolectric.buildActivity(Contacts.class, started).setup().get();
		IntentForResult picker = shadowOf(contacts).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(Phone.CONTENT_URI, picker.intent.getData());

		Uri picked = Uri.withAppendedPath(Phone.CONTENT_URI, "7");
		// A fake cursor answers the picked row's query: one row whose every column reads 555 1234.
		shadowOf(contacts.getContentResolver()).setCursor(picked, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public String getString(int column) { return "555 1234"; }
			public void close() {}
		});
		// Delivers the OK result with the picked row's uri as data, which Contacts queries for the
		// number.
		shadowOf(contacts).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The SMS intent comes out before the home intent, the reverse of the array order Contacts
		// passes to startActivities.
		Intent sms = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Uri.encode in Contacts turns the space into %20.
		assertEquals(Uri.parse("smsto:555%201234"), sms.getData());
		assertEquals("My heart rate is 72 bpm", sms.getStringExtra("sms_body"));
		assertBackOnMain(contacts, shadowOf(contacts).getNextStartedActivity());

		contacts = Robolectric.buildActivity(Contacts.class, started).setup().get();
		picker = shadowOf(contacts).getNextStartedActivityForResult();
		// On cancel the data is null, and Contacts only starts the home screen.
		shadowOf(contacts).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertBackOnMain(contacts, shadowOf(contacts).getNextStartedActivity());
	}

	@Test
	public void sharesOnTwitter() {
		Result result = open("72");
		Intent started = click(result, R.id.menu_twitter);
		// NO_HISTORY on the TwitterUpdate intent keeps that screen off the back stack once the
		// user leaves it.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
		TwitterUpdate twitter = Robolectric.buildActivity(TwitterUpdate.class, started).setup().get();
		Intent tweet = shadowOf(twitter).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertEquals("https://twitter.com/intent/tweet?text=My%20heart%20rate%20is%2072%20bpm", tweet.getDataString());
		assertBackOnMain(twitter, shadowOf(twitter).getNextStartedActivity());
	}

	@Test
	public void reviewIsOfferedEveryThirteenthVisitUntilYes() {
		// Visits 1 to 12 show no dialog, and the 13th is the first to show one.
		for (int visit = 1; visit < 13; visit++)
			open("72");
		assertNull(ShadowDialog.getLatestDialog());
		open("72");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btRevNo).performClick();
		assertTrue(shadowOf(dialog).hasBeenDismissed());

		// After No, visits 14 to 25 show nothing new, and the latest dialog is still the dismissed
		// one.
		for (int visit = 1; visit < 13; visit++)
			open("72");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Visit 26, the next multiple of 13, offers the review again.
		Result result = open("72");
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btRevYes).performClick();
		assertEquals(STORE, shadowOf(result).getNextStartedActivity().getDataString());

		// Visits 27 to 39 include 39, a multiple of 13, yet after Yes no dialog shows.
		for (int visit = 1; visit <= 13; visit++)
			open("72");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
