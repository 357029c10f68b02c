/*
 * Runs the picker at once from onCreate, then in onActivityResult turns the picked row into an SMS
 * intent and always finishes itself.
 */
package heart.beat.monitor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Shares the reading, handed in as "result", with a contact: the system's picker gives a phone
 * number, and an SMS to it carries the reading. Afterwards the user lands on HeartRateMonitor.
 */
public class Contacts extends Activity {

	static final int PICK_CONTACT = 1;
	String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		result = getIntent().getStringExtra("result");
		startActivityForResult(new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI), PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent home = new Intent(this, HeartRateMonitor.class);
		if (resultCode == RESULT_OK) {
			// Data is read only on RESULT_OK; the query asks for the NUMBER column alone, so
			// getString(0) below is the number.
			Cursor c = getContentResolver().query(data.getData(), new String[] { Phone.NUMBER }, null, null, null);
			c.moveToFirst();
			// Uri.encode escapes the number, so a picked "555 1234" gives smsto:555%201234.
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(c.getString(0))));
			c.close();
			sms.putExtra("sms_body", "My heart rate is " + result + " bpm");
			// HeartRateMonitor goes under the SMS screen, so leaving that screen lands there.
			startActivities(new Intent[] { home, sms });
		} else {
			startActivity(home);
		}
		// Both branches end here, so Contacts itself never stays on the back stack.
		finish();
	}
}
