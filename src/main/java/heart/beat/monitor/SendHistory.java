package heart.beat.monitor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.PrintWriter;

/** This class handles reading, writing and sending of the History file. 
 */

public class SendHistory {

	/**
	 * The text accumulates across calls on one instance. HistoryDisplay creates a new instance for
	 * each send.
	 */
	String content="";
	Cursor cr;
	HistoryDatabase hData;
	ProgressDialog dialog;
	
	Context context;
	public SendHistory(Context c){
		
		hData = new HistoryDatabase(c);
	    context=c;
	}
	
	/** Read content of database file and store it in content
	 * @return 1 if the database had entries and content was filled, 0 otherwise. 
	 */
	public int getHistoryContent(){
		int count = 0;
		
		hData.open();
		cr = hData.getDatabaseCursor();
		if(cr.getCount()>0){
			cr.moveToFirst();
			while ( !cr.isAfterLast() ) {
				count++;
				// Column 1 holds the reading and column 2 the note. For example, the first row is
				// written as "1. 72 bpm\n   note\n".
				content += count+". "+ cr.getString(1) + " bpm"+"\n   "+cr.getString(2)+"\n";
				cr.moveToNext();
				}
			cr.close();
			hData.close();
			return 1;
			}
			else{
				Toast.makeText(context, "No History Present", Toast.LENGTH_LONG).show();
				cr.close();
				hData.close();
				return 0;
			}
		}
	
	/**  Check if external storage is available or not and call the method mailTextFile if available. 
	 */
	public void mailHistory(){
		
		if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ){
			dialog = ProgressDialog.show(context, "Please wait. .", "processing history elements", true);
				// The file is written to HeartRateApps/History.txt on external storage.
				// PrintWriter replaces any earlier contents.
				File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/HeartRateApps/" );
				folder.mkdirs();
				File file = new File(folder,"History.txt");
				try {
					file.createNewFile();
					if(getHistoryContent()==1){
		        		  PrintWriter writer = new PrintWriter(file);
		        		  writer.print(content);
		        		  writer.flush();
		        		  writer.close();
		        		  // The progress dialog closes before the chooser opens.
		        		  dialog.dismiss();
		        		  mailTextFile(file);
		        		  }else{
		        			  dialog.dismiss();
		        		  }
				} catch (Exception e) {
					// Any exception while creating or writing the file shows this toast and closes
					// the dialog.
					Toast.makeText(context, "Oops! Some error occured!!", Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			}
		else{
			Toast.makeText(context, "Sorry! External Storage not available for processing.", Toast.LENGTH_LONG).show();
			if (dialog != null) {
				dialog.dismiss();
			}
		}
			
		
	}
	
	/** Called by mailHistory if storage is available
	 *  mail text file using intent
	 */
	public void mailTextFile(File file){
		
	    Intent email = new Intent(android.content.Intent.ACTION_SEND);
	    email.putExtra(Intent.EXTRA_SUBJECT, "History/Cardiograph Heart Rate Monitor");
	    email.putExtra(Intent.EXTRA_TEXT, "A text file containing history of heartbeat reading is attached with file name'History.txt' \n\nGrab this free app at http://heartrate.example/app");
	    email.setType("application/octet-stream");
	    email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
	     context.startActivity(Intent.createChooser(email, "Send History via Email"));
	    }
	
}
