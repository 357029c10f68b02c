/*
 * Checks the history screen against rows written straight into HistoryDatabase: open saves each
 * reading with a note made from it, closes the database and only then builds the activity. The
 * tests then click its buttons and read back the list, toasts, dialogs, started intents and the
 * mailed file.
 */
package heart.beat.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HistoryDisplayTest {

	HistoryDisplay open(String... readings) {
		HistoryDatabase db = new HistoryDatabase(RuntimeEnvironment.getApplication()).open();
		for (String reading : readings)
			db.newEntry(reading, "note " + reading);
		db.close();
		return Robolectric.buildActivity(HistoryDisplay.class).setup().get();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void listsSavedReadings() {
		ListView list = open("72", "95").findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		TextView bpm = list.getAdapter().getView(1, null, list).findViewById(R.id.tvCustom1);
		assertEquals("95 bpm", bpm.getText().toString());
		// At xhdpi (density 2), 40 px is a size of 20 dp or sp at the default font scale.
		assertEquals(40f, bpm.getTextSize(), 0);
	}

	@Test
	public void readsRowsPastTheFirstCursorWindow() {
		// 600 rows of 4000-character readings, plus notes of the same length, come to about 4.8
		// million characters, well past the 2 MB a cursor window holds by default, so row 599 can
		// only come from a later window.
		String[] readings = new String[600];
		Arrays.fill(readings, "7".repeat(4000));
		ListView list = open(readings).findViewById(R.id.listView);
		TextView bpm = list.getAdapter().getView(599, null, list).findViewById(R.id.tvCustom1);
		assertEquals(readings[599] + " bpm", bpm.getText().toString());
	}

	@Test
	public void deletesAllOnlyAfterYes() {
		HistoryDisplay activity = open("72", "95");
		ListView list = activity.findViewById(R.id.listView);
		// tvHome3 opens the confirm dialog, and No must leave both rows.
		activity.findViewById(R.id.tvHome3).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btDelNo).performClick();
		assertEquals(2, list.getAdapter().getCount());

		activity.findViewById(R.id.tvHome3).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btDelYes).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(shadowOf(dialog).hasBeenDismissed());
	}

	@Test
	public void emptyHistorySaysSoForBothActions() {
		HistoryDisplay activity = open();
		activity.findViewById(R.id.tvHome3).performClick();
		activity.findViewById(R.id.tvHome4).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("No History element present", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Called directly with storage mounted, mailHistory gets past the storage check; the
		// latest dialog must exist, or isShowing would throw, and it is closed again after the
		// empty-history toast.
		new SendHistory(activity).mailHistory();
		assertEquals("No History Present", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void mailsTheHistoryAsAFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HistoryDisplay activity = open("72", "95");
		activity.findViewById(R.id.tvHome4).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The mail intent is wrapped in a chooser, which carries it in EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		File file = new File(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "HeartRateApps/History.txt"), file);
		// Entries are numbered from 1, and each entry's note follows on the next line, indented
		// three spaces.
		assertEquals("1. 72 bpm\n   note 72\n2. 95 bpm\n   note 95\n", new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void saysSoWhenStorageIsMissing() {
		// With storage removed, the click only toasts and starts nothing, even with a row saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		HistoryDisplay activity = open("72");
		activity.findViewById(R.id.tvHome4).performClick();
		assertEquals("Sorry! External Storage not available for processing.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
