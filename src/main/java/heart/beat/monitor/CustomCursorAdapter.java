/*
 * Binds each cursor row to an inflated custom_row view, showing the second column with a " bpm"
 * suffix above the third column. Both typefaces are loaded from assets once in the constructor and
 * reused for every row bound, so binding itself does no asset loading.
 */
package heart.beat.monitor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class CustomCursorAdapter extends CursorAdapter {
	LayoutInflater inflater;
	Typeface tf1,tf2;
	Context context;

	// Constructor
	public CustomCursorAdapter(Context context, Cursor c) {
		super(context, c);
		inflater = LayoutInflater.from(context);
		this.context = context;
		tf1= Typeface.createFromAsset(context.getAssets(), "font/Roboto-Condensed.ttf");
		tf2= Typeface.createFromAsset(context.getAssets(), "font/Roboto-Light.ttf");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView tv1 = (TextView)view.findViewById(R.id.tvCustom1);
		TextView tv2 = (TextView)view.findViewById(R.id.tvCustom2);
		// Columns are read by position, so the cursor must put the value at index 1 and the text
		// at index 2, as the _id, bpm, description order of getDatabaseCursor does.
		tv1.setText(cursor.getString(1) + " bpm");
		tv2.setText(cursor.getString(2));
		
		// Sizes are in scaled pixels, so the platform applies the screen density.
		tv1.setTextSize(20);
		tv2.setTextSize(16);
		
		tv1.setTypeface(tf1);
		tv2.setTypeface(tf2);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.custom_row, parent, false);
		return view;
	}
}
