/*
 * Shows the settings screen built from the preferences XML resource and, one second after
 * creation, shows an ad bubble and caches an ad through the appnext field.
 */
package heart.beat.monitor;

import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;

import com.appnext.appnextsdk.Appnext;

public class Preferences extends PreferenceActivity {

	Appnext appnext=null;
	@Override
	protected void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		addPreferencesFromResource(R.xml.preferences);
		
		appnext = new Appnext ( this );
		appnext.setAppID( "YOUR_APPNEXT_APP_ID" );
		
		Handler  handler = new Handler();
	      handler.postDelayed(new Runnable() {
	           public void run() {
	        
					appnext.showBubble();
					appnext.cacheAd();
					
	           }
	      }, 1000);
	}
}
