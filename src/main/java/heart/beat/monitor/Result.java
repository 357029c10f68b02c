/*
 * Shows one measured heart rate passed in the "result" extra and picks a below-average, average or
 * above-average image for it. The user can save it with a note to HistoryDatabase, discard it,
 * rate the app, or share it by mail, SMS, the Contacts screen or the TwitterUpdate screen from a
 * slide-out menu. onCreate sizes the menu to 70% of the screen width and the sliding content to
 * the full width, so the share animation uncovers exactly the menu. A counter in SharedPreferences
 * is advanced on each creation and drives resultCountCheck. A full wake lock is held between
 * onResume and onPause so the screen stays on while the result is shown.
 */
package heart.beat.monitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Result extends Activity implements OnClickListener {

	TextView tvResult, tvBpm, rateResult, tvShare, tvDiscard, tvDone,menu_gmail,menu_messaging, menu_contact,menu_twitter;
	String result;
	int resultCount;
	
	boolean reviewStatus;
	SharedPreferences pref;
	/**
	 * Counts creations of this screen; stored in the "My App" preferences and reset to 0 once it
	 * reaches 13.
	 */
	static final String RESULT_COUNT = "review_count";
	/**
	 * Set to true when the user taps yes in the review dialog, which keeps the dialog from being
	 * shown at later resets.
	 */
	static final String REVIEW_STATUS = "review_status";

	ImageView ivResult,icon_menu;
	Typeface tf,tf1,tf2;
	HistoryDatabase hData;
	EditText etResult;
	RelativeLayout menuPanel;
	LinearLayout slidingPanel;
	
	/**
	 * Whether the sliding panel is currently shifted to uncover the menu; flipped on each tap of
	 * share.
	 */
	boolean isExpanded=false;
	FrameLayout.LayoutParams slidingPanelParameters;
	FrameLayout.LayoutParams menuPanelParameters;
	int panelWidth;
	DisplayMetrics metrics;
	WakeLock   wakeLock;
	 @Override
	    public void onBackPressed() {

	        super.onBackPressed();
	        startActivity(new Intent(this,HeartRateMonitor.class));
	        finish();
	    }

	  public void loadInterstitial() {
		  
	  }

	  /**
	   * Yes commits REVIEW_STATUS before opening the store page for the app's package, so the flag
	   * is saved before the user leaves; no only closes the dialog and leaves the flag unchanged.
	   */
	  public void loadReviewDialog(){
			
			final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.review_dialog);
			
			TextView tvRev = (TextView) dialog.findViewById(R.id.tvRev);
			tvRev.setTypeface(tf1);
			
			Button yes = (Button) dialog.findViewById(R.id.btRevYes);
			yes.setTypeface(tf1);
			yes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					pref.edit().putBoolean(REVIEW_STATUS, true).commit();
					
					dialog.dismiss();
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.heartratemonitor"));
					startActivity(intent);
				}
			});
			
			Button no = (Button) dialog.findViewById(R.id.btRevNo);
			no.setTypeface(tf1);
			no.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					dialog.dismiss();
					
				}
			});
		
			dialog.show();
			
		}
	  
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tvDiscard:

			startActivity(new Intent(this, HeartRateMonitor.class));
			finish();
			break;

		case R.id.rateResult:

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.heartratemonitor"));
			startActivity(intent);

			break;
			
		case R.id.share:
			
			// The slide offset is 0.7 of the sliding panel's own width, which onCreate set to the
			// full screen width, so it matches panelWidth: on a 1080-pixel screen both come to 756
			// pixels.
			if(isExpanded){
				
				isExpanded=false;
				
			    new CollapseAnimation(slidingPanel, panelWidth, TranslateAnimation.RELATIVE_TO_SELF,0.7f, TranslateAnimation.RELATIVE_TO_SELF,0.0f, TranslateAnimation.ABSOLUTE,0.0f, TranslateAnimation.ABSOLUTE,0.0f);
				
			}else{
				
				isExpanded=true;
				
				new ExpandAnimation(slidingPanel, panelWidth, TranslateAnimation.RELATIVE_TO_SELF,0.0f, TranslateAnimation.RELATIVE_TO_SELF,0.7f, TranslateAnimation.ABSOLUTE,0.0f, TranslateAnimation.ABSOLUTE,0.0f);
				
			}
			
			break;

		case R.id.tvDone:

			// Save history Value
			String desc = etResult.getText().toString();
			// The database is opened only for this one write and closed straight after it.
			hData.open();
			
			if(desc!=null){
			
			// Each entry stores the reading and a text made of the user's note, a line break and
			// the current time cut off after the minutes by ScanDate.
			hData.newEntry(result, desc+"\n"+ScanDate.getDate());
			
			}else{
				
				hData.newEntry(result, " ");
				
			}
			
			hData.close();
			Toast.makeText(this, "Successfully Saved",
					Toast.LENGTH_LONG).show();
			
			startActivity(new Intent(this, HeartRateMonitor.class));
			finish();
			break;
			
		case R.id.menu_gmail:
			
			Intent gmailIntent = new Intent(Intent.ACTION_SEND);
			gmailIntent.putExtra(Intent.EXTRA_TEXT,"My heart rate is " +tvResult.getText()+" bpm");
			gmailIntent.setType("plain/text");
			startActivity(gmailIntent);
			
			break;
			
		case R.id.menu_messaging:
			
			Intent intentMessage = new Intent(Intent.ACTION_VIEW);
			intentMessage.putExtra("sms_body", "My heart rate is " +tvResult.getText().toString()+" bpm");
			intentMessage.setType("vnd.android-dir/mms-sms");
			startActivity(intentMessage);
			
			break;
			
		case R.id.menu_contact:
			
			startActivity(new Intent(this, Contacts.class).putExtra("result", tvResult.getText().toString()));
			finish();
			
			break;
			
		case R.id.menu_twitter:
			
			Intent twitterIntent = new Intent(this,TwitterUpdate.class);
			twitterIntent.putExtra("result", tvResult.getText().toString());

			// NO_HISTORY keeps the Twitter screen out of the back stack, and finish() removes this
			// one, so neither is returned to later.
			twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);				
			startActivity(twitterIntent);
			finish();

			break;
		
			
		default:

			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.result);
		
		PowerManager pm=(PowerManager)getSystemService(POWER_SERVICE);
	    wakeLock=pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,"DoNotDimScreen");
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 70% of the screen width, for example 1080 pixels gives 756; menuPanel gets this width
		// and slidingPanel the full width.
		panelWidth= (int)(metrics.widthPixels*0.7); 	
		
		menuPanel = (RelativeLayout) findViewById(R.id.menuPanel);
		menuPanelParameters = (FrameLayout.LayoutParams) menuPanel.getLayoutParams();
		menuPanelParameters.width = panelWidth;
		menuPanel.setLayoutParams(menuPanelParameters);
		
		slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
	    slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		slidingPanelParameters.width = metrics.widthPixels;
		slidingPanel.setLayoutParams(slidingPanelParameters);
		
		pref = getSharedPreferences("My App", MODE_PRIVATE);
		resultCount = pref.getInt(RESULT_COUNT, 0);
		reviewStatus = pref.getBoolean(REVIEW_STATUS, false);

		// The incremented count is written back at once, so each creation of this screen advances
		// it by one.
		pref.edit().putInt(RESULT_COUNT, resultCount+=1).commit();
		
		tf = Typeface.createFromAsset(getAssets(), "font/dsdigi.ttf");
		tf1 = Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getAssets(), "font/Roboto-Condensed.ttf");
		
		tvResult = (TextView) findViewById(R.id.tvResult);
		tvBpm = (TextView) findViewById(R.id.tvBpm);
		rateResult = (TextView) findViewById(R.id.rateResult);
		tvShare = (TextView) findViewById(R.id.share);
		tvDiscard = (TextView) findViewById(R.id.tvDiscard);
		tvDone = (TextView) findViewById(R.id.tvDone);
		menu_gmail = (TextView) findViewById(R.id.menu_gmail);
		menu_messaging = (TextView) findViewById(R.id.menu_messaging);
		menu_contact = (TextView) findViewById(R.id.menu_contact);
		menu_twitter = (TextView) findViewById(R.id.menu_twitter);
		etResult = (EditText) findViewById(R.id.etResult);
		ivResult = (ImageView) findViewById(R.id.ivResult);
		icon_menu = (ImageView) findViewById(R.id.icon_menu);
		hData = new HistoryDatabase(this);
		
		tvResult.setTypeface(tf);
		tvBpm.setTypeface(tf);
		rateResult.setTypeface(tf1);
		tvShare.setTypeface(tf1);
		etResult.setTypeface(tf1);
		tvDiscard.setTypeface(tf1);
		tvDone.setTypeface(tf1);
		menu_gmail.setTypeface(tf1);
		menu_messaging.setTypeface(tf1);
		menu_contact.setTypeface(tf1);
		menu_twitter.setTypeface(tf1);
		
		rateResult.setOnClickListener(this);
		tvShare.setOnClickListener(this);
		tvDiscard.setOnClickListener(this);
		tvDone.setOnClickListener(this);
		menu_gmail.setOnClickListener(this);
		menu_messaging.setOnClickListener(this);
		menu_contact.setOnClickListener(this);
		menu_twitter.setOnClickListener(this);
		icon_menu.setOnClickListener(this);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			result = extras.getString("result");

		}
		
		// Thresholds: above 90 shows above_average, 61 to 90 shows average, and 60 or less shows
		// below_average; for example 90 maps to average.
		int resultValue = Integer.parseInt(result);
		
		if (resultValue > 90) {

			ivResult.setImageResource(R.drawable.above_average);

		} else if (resultValue > 60) {

			ivResult.setImageResource(R.drawable.average);

		} else {
			ivResult.setImageResource(R.drawable.below_average);
		}
		
		tvResult.setText(result);
		
	      resultCountCheck();
		
	}

	 @Override
     public void onResume() {
        super.onResume();
        // Acquired here and released in onPause, so each acquire is matched by one release across
        // pause and resume cycles.
        wakeLock.acquire();
    }

	 @Override
     public void onPause() {
        super.onPause();
        wakeLock.release();
    }
	 
	 /**
	  * Because the stored count resets at 13, resultCount runs from 1 to 13. On the 13th result
	  * (stored 12 becomes 13), 13 % 13 == 0, so the stored count is reset to 0 and the next screen
	  * reads 1. The review dialog then opens unless REVIEW_STATUS is already true in preferences.
	  * The flag is read fresh from preferences here rather than from the reviewStatus field.
	  */
	 public void resultCountCheck(){
			
			if(resultCount%4 == 0){
			       
		    	loadInterstitial();
		    
		    	}
			
			if((resultCount%13==0)){
				
				pref.edit().putInt(RESULT_COUNT, 0).commit();
				
				if(!pref.getBoolean(REVIEW_STATUS, false)){
					
					loadReviewDialog();
				}
				
			}
			
		}
	 
}
