/*
 * Lists saved heart-rate readings from HistoryDatabase in a ListView and offers two actions:
 * clearing every entry after a confirmation dialog, or writing the entries to a file and mailing
 * it through SendHistory. onCreate opens the database and binds a CustomCursorAdapter to its
 * cursor. The database then stays open until onDestroy, so the click handler can count rows at any
 * moment. Deleting rebuilds the adapter from a fresh cursor so the list shows the emptied table.
 * Back navigation starts HeartRateMonitor instead of relying on the back stack.
 */
package heart.beat.monitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;

import java.util.ArrayList;

public class HistoryDisplay extends Activity implements OnClickListener {

	TextView tvSendHistory, delete;
	ImageView ivSendHistory, ivDelete;
	ListView lv;
	ArrayList<String> history_list;
	HistoryDatabase hData;
	Typeface tf;
	Appnext appnext=null;

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// After the default back handling, HeartRateMonitor is started explicitly and this screen
		// is finished, so leaving history always lands on the monitor screen.
		startActivity(new Intent(this, HeartRateMonitor.class));
		finish();
		
	}

	
	@Override
	public void onClick(View v) {

		switch(v.getId()){
		
		case R.id.tvHome3:
			
			// The database is open for as long as this screen lists its rows.
			if (hData.getRowCount() > 0) {
				
				showDeleteConfirmationDialog();
				
			} else {
				
				Toast.makeText(this,
						"No History element present", Toast.LENGTH_SHORT)
						.show();
			}
			break;
			
		case R.id.tvHome4:
			// The row check keeps an empty file from being written; SendHistory builds its own
			// HistoryDatabase instance, reads every row into text and hands the file to an email
			// chooser.
			if (hData.getRowCount() > 0) {
				
				
				 new SendHistory(HistoryDisplay.this).mailHistory();
				
			} else {
				Toast.makeText(this,
						"No History element present", Toast.LENGTH_SHORT)
						.show();
			}
			break;
			
		default:
			break;
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history);
		
		appnext = new Appnext ( this );
		appnext.setAppID( "YOUR_APPNEXT_APP_ID" );
		
		tf = Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf");
		hData = new HistoryDatabase(this);
		history_list = new ArrayList<String>();

		delete = (TextView) findViewById(R.id.tvHome3);
		tvSendHistory = (TextView) findViewById(R.id.tvHome4);
		ivDelete = (ImageView) findViewById(R.id.ivHome3);
		ivSendHistory = (ImageView) findViewById(R.id.ivHome4);
		
		delete.setTypeface(tf);
		tvSendHistory.setTypeface(tf);
		
		delete.setOnClickListener(this);
		tvSendHistory.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		ivSendHistory.setOnClickListener(this);
		
		lv = (ListView) findViewById(R.id.listView);

		hData.open();
		// The database stays open while the list reads from its cursor; onDestroy closes it.
		lv.setAdapter(new CustomCursorAdapter(HistoryDisplay.this,hData.getDatabaseCursor()));
		
		// The Handler is created on the main thread, so the ad bubble and ad caching run on the UI
		// thread one second (1000 ms) after onCreate.
		Handler  handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				
				appnext.showBubble();
				appnext.cacheAd();
				
			}
		}, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hData.close();
	}

	/**
	 * A full-screen translucent dialog; only the yes button touches the database, and no simply
	 * closes it.
	 */
	public void showDeleteConfirmationDialog(){
		
		final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.delete_dialog);
		
		TextView tvDel = (TextView) dialog.findViewById(R.id.tvDel);
		tvDel.setTypeface(tf);
		
		Button yes = (Button) dialog.findViewById(R.id.btDelYes);
		yes.setTypeface(tf);
		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				hData.deleteAll();
				// A new adapter over a newly queried cursor is needed because the existing cursor
				// still holds the rows that were just deleted.
				lv.setAdapter(new CustomCursorAdapter(HistoryDisplay.this, hData.getDatabaseCursor()));
				dialog.dismiss();
			}
		});
		
		Button no = (Button) dialog.findViewById(R.id.btDelNo);
		no.setTypeface(tf);
		no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				
			}
		});
	
		dialog.show();
	}
}
