/*
 * Does all its work in onCreate and finishes at once, leaving the main screen under the tweet
 * page.
 */
package heart.beat.monitor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shares the reading, handed in as "result", through Twitter's web intent for a new tweet, so no
 * key or sign-in is needed. Leaving the composer lands on HeartRateMonitor.
 */
public class TwitterUpdate extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = "My heart rate is " + getIntent().getStringExtra("result") + " bpm";
		// Uri.encode turns spaces into %20, so a reading of 72 gives
		// text=My%20heart%20rate%20is%2072%20bpm.
		Intent tweet = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text)));
		startActivities(new Intent[] { new Intent(this, HeartRateMonitor.class), tweet });
		finish();
	}
}
