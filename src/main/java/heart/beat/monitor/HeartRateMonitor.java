/*
 * Measures pulse from camera preview frames taken with the torch on: each frame becomes one
 * number, imgAvg, which is compared with the mean of the previous four frames, and each drop below
 * that mean counts as a beat edge. Pairs of edges give an interval in milliseconds, turned into
 * bpm and filtered by range and by a ±10% band before going into bpmList. Calls must follow this
 * order: onResume opens the camera and resets the static measuring state, the surface callback
 * attaches the preview and starts it, and onPause turns off the flash and releases the camera.
 * After a 4-second settling window, a 12-second countdown runs in 4-second steps, and then
 * computeResult passes the mean of bpmList to Result.
 */
package heart.beat.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.appnextsdk.Appnext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class HeartRateMonitor extends Activity implements OnClickListener{
	private static final String TAG = "HeartRateMonitor";
	/**
	 * Set by compareAndSet at the start of each frame so that a frame arriving mid-processing is
	 * dropped; every return after that point sets it false again.
	 */
	private static final AtomicBoolean processing = new AtomicBoolean(false);
	/**
	 * Set in onCreate so the static computeResult can start Result and finish this screen.
	 */
	private static Activity activity = null;

	public static String TimerStr = "";

	Typeface tf,tf1,tf2;
	public SharedPreferences sp;
	private static SurfaceView preview = null;
	private static SurfaceHolder previewHolder = null;
	private static Camera camera = null;
	private static View image = null;
	private static TextView pulse = null;
	public static TextView bpm;
	private static TextView head = null;
	
	/**
	 * detectFlag is 0 during the first 4-second window and 1 after it, and beat edges count only
	 * when it is 1; detectCount drops 12, 8, 4, 0, and the == 0 check depends on 12 being a
	 * multiple of 4.
	 */
	static int detectFlag = 0;
	static int detectCount = 12;
	
	private static PowerManager.WakeLock wakeLock = null;

	private static int averageIndex = 0;
	/**
	 * Both ring buffers treat zero slots as empty, so their means use only the slots filled so
	 * far, e.g. [200, 210, 0, 0] averages to 205.
	 */
	private static final int averageArraySize = 4;
	private static final int[] averageArray = new int[averageArraySize];
	private static int averageBeatIndex = 0;
	private static final int averageBeatArraySize = 4;
	private static final int[] averageBeatArray = new int[averageBeatArraySize];

	public static enum TYPE {GREEN, RED};

	/**
	 * Changed only in onPreviewFrame; image is invalidated on each change so it redraws from
	 * getCurrent.
	 */
	private static TYPE currentType = TYPE.GREEN;

	public static TYPE getCurrent() {
		return currentType;
	}

	/**
	 * Start of the current 4-second window; reset while no finger is detected and after each
	 * window, and pushed later by each rejected beat interval.
	 */
	private static long startTime = 0;

	/**
	 * graphArray holds drawable indexes for the five strip images, newest in slot 4; ivGraphId
	 * maps indexes 0 to 5 to graph0 to graph5.
	 */
	private static int[] graphArray = new int[5];
	private static ImageView[] ivgraph = new ImageView[5];
	private static int[] ivGraphId = new int[6];
	/**
	 * The strip steps once each time the seconds elapsed since resume pass graphTimeSecs, which
	 * then goes up by one, giving about one step per second.
	 */
	static double graphTime = 0, graphTimeSecs=0;
	static Random random = new Random();
	
	/**
	 * Shifts the strip left by one and redraws it, keeping the newest value in slot 4 as well,
	 * e.g. [0,0,0,0,4] becomes [0,0,0,4,4].
	 */
	public static void stepAdvanceGraph() {
		for (int i = 0; i < 4; i++) {
			graphArray[i] = graphArray[i+1];
			ivgraph[i].setImageResource(ivGraphId[graphArray[i]]);
		}
		ivgraph[4].setImageResource(ivGraphId[graphArray[4]]);
	}

	/**
	 * Set at the first edge of a pair and cleared at the second, so intervals come from the first
	 * and second edges, then the third and fourth, and the time between pairs is not measured.
	 */
	public static boolean isPeakStarted = false;
	public static long peakStartTime = 0;

	public static TextView cardio, tvHome2;
	public static ImageView ivSettings;
	// measured heart rates
	public static ArrayList<Integer> bpmList = new ArrayList<Integer>();

	public static SoundPool beep;
	public static int beepId;
	public static boolean statusPlay;

	@Override
	public void onClick(View v) {
		// History finishes this screen; settings does not, so returning from it goes through
		// onResume and restarts the measurement.
		switch (v.getId()) {
		case R.id.tvHome2:
			startActivity(new Intent(this, HistoryDisplay.class));
			finish();
			break;
		case R.id.ivSettings:
			startActivity(new Intent(this, Preferences.class)); // settings
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		/****
		 ****  Appnext code ****
		 ****/
		// Calling the bubble.
		appnext = new Appnext(this);
		appnext.setAppID("YOUR_APPNEXT_APP_ID"); 
         // Shows the ad bubble and caches an ad one second after creation, on the main thread.
         final Handler handler = new Handler(); 
         handler.postDelayed(new Runnable() { 
                 @Override 
                 public void run() { 
                        //Showing bubble.
                        appnext.showBubble(); 
                        //Caching
                        appnext.cacheAd(); 
                 } 
         }, 1000);
         
        tf=Typeface.createFromAsset(getAssets(), "font/dsdigi.ttf");
		tf1=Typeface.createFromAsset(getAssets(), "font/Roboto-Condensed.ttf");
		tf2= Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf");

		sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		image = findViewById(R.id.image);
		head = (TextView) findViewById(R.id.head);
		pulse = (TextView) findViewById(R.id.pulse);
		bpm = (TextView)findViewById(R.id.bpm);
		cardio = (TextView)findViewById(R.id.cardio);
		tvHome2 = (TextView)findViewById(R.id.tvHome2);
		ivgraph[0] = (ImageView) findViewById(R.id.ivgraph0);
		ivgraph[1] = (ImageView) findViewById(R.id.ivgraph1);
		ivgraph[2] = (ImageView) findViewById(R.id.ivgraph2);
		ivgraph[3] = (ImageView) findViewById(R.id.ivgraph3);
		ivgraph[4] = (ImageView) findViewById(R.id.ivgraph4);
		ivSettings = (ImageView)findViewById(R.id.ivSettings);

		ivGraphId[0] = getResources().getIdentifier("graph0", "drawable", getPackageName());
		ivGraphId[1] = getResources().getIdentifier("graph1", "drawable", getPackageName());
		ivGraphId[2] = getResources().getIdentifier("graph2", "drawable", getPackageName());
		ivGraphId[3] = getResources().getIdentifier("graph3", "drawable", getPackageName());
		ivGraphId[4] = getResources().getIdentifier("graph4", "drawable", getPackageName());
		ivGraphId[5] = getResources().getIdentifier("graph5", "drawable", getPackageName());

		head.setTextColor(0xFF4F4F4F);
		pulse.setTextColor(0xFF4F4F4F);
		bpm.setTextColor(0xFF4F4F4F);
		cardio.setTextColor(0xFF4F4F4F);

	
		TimerStr = "123456789";

		activity = this;


		pulse.setTypeface(tf);
		bpm.setTypeface(tf);

		tvHome2.setTypeface(tf2);
		cardio.setTypeface(tf2);
		head.setTypeface(tf2);
		
		tvHome2.setOnClickListener(this);
		ivSettings.setOnClickListener(this);


		// The strip starts as four images at index 0 with index 4 in the newest slot.
		graphArray[4] = 4; graphArray[3] = 0; graphArray[2] = 0; graphArray[1] = 0; graphArray[0] = 0;

		// to prevent phone from sleeping
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.FULL_WAKE_LOCK,
						"DoNotDimScreen");

		// The pool plays up to 5 streams at once; beepId is used by the per-step beep and the pool
		// is released in onDestroy.
		beep = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		beepId = beep.load(this, R.raw.beep, 1);
		
		
	}
	
	/****
	 ****  Appnext code ****
	 ****/
	 Appnext appnext = null; 
	 @Override
  	 public boolean onCreateOptionsMenu(Menu menu) {
     // Inflate the menu; this adds items to the action bar if it is present.
     getMenuInflater().inflate(R.menu.main, menu);
     return true;
	 }
	 
	@Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
            switch (item.getItemId()) { 
            case R.id.item4: 
                    Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("https://admin.appnext.com/ClickUrlm.html?ida="+"YOUR_APPNEXT_CLICK_ID")); 
                    startActivity(intent2); 
                    break; 
            } 
   
            return true; 
    }


	@Override
	public void onPause() {
		super.onPause();
		// The flash is turned off and the preview callback removed before stopping and releasing
		// the camera, so no frame arrives for a released camera; camera is nulled so onResume must
		// open a new one.
		startTime = System.currentTimeMillis();
		wakeLock.release();

		
		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(params);
		camera.setPreviewCallback(null);

		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		beep.release();
	}

	@Override
	public void onResume() {
		super.onResume();
		wakeLock.acquire();

		preview = (SurfaceView) findViewById(R.id.preview);
		previewHolder = preview.getHolder();
		previewHolder.addCallback(surfaceCallback);
		// Push-buffer surfaces are needed for camera preview on older platform versions.
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Opened on the main thread, so preview callbacks arrive there and onPreviewFrame can
		// update views directly.
		camera = Camera.open();

		startTime = System.currentTimeMillis();
		graphTime = System.currentTimeMillis();
		graphTimeSecs = 1;

		// Resets the countdown, the beat buffer and bpmList so each resume starts a fresh
		// 16-second measurement.
		detectFlag = 0;
		detectCount = 12;
		isPeakStarted = false;
		averageBeatIndex = 0;
		Arrays.fill(averageBeatArray, 0);
		
		 averageIndex = 0;
		 currentType = TYPE.GREEN;
		bpmList.clear();

		// The beep preference is read on each resume and defaults to on.
		statusPlay = sp.getBoolean("statusPlay", true);
	}

	private static SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera.setPreviewDisplay(previewHolder);
				camera.setPreviewCallback(previewCallback);
			} catch (Throwable t) {
				Log.e("PreviewDemo-surfaceCallback",
						"Exception in setPreviewDisplay()", t);
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// The torch lights the fingertip; the smallest supported preview size within the
			// surface keeps each frame small, and if none fits the camera's current size is kept.
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			Camera.Size size = getSmallestPreviewSize(width, height, parameters);
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
				Log.d(TAG, "Using width=" + size.width + " height="
						+ size.height);
			}
			camera.setParameters(parameters);
			camera.startPreview();
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Ignore
		}
	};

	
	private static Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera cam) {
			if (data == null)
				throw new NullPointerException();
			// The size is read from the camera on each frame so the width and height match the
			// buffer.
			Camera.Size size = cam.getParameters().getPreviewSize();
			if (size == null)
				throw new NullPointerException();

			if (!processing.compareAndSet(false, true))
				return;

			int width = size.width;
			int height = size.height;

			// The buffer is copied and reduced to one number; below 180 counts as no finger on the
			// lens.
			int imgAvg = ImageProcessing.decodeYUV420SPtoRedAvg(data.clone(),
					height, width);
			
			
			// no finger on the camera
			if (imgAvg < 180) {
				startTime = System.currentTimeMillis();
				processing.set(false);
				
				graphArray[4] = 5;
				if ((System.currentTimeMillis() - graphTime)/1000.0 > graphTimeSecs) {
					stepAdvanceGraph();
					graphTimeSecs++;
				}
				return;
			}
			// With a finger, slot 4 gets a random drawable index from 1 to 3.
			graphArray[4] = random.nextInt(3) + 1;

			// Beeps once per strip step when enabled, at volume 0.1 on both channels, with no loop
			// and normal rate.
			if ((System.currentTimeMillis() - graphTime)/1000.0 > graphTimeSecs) {
				if (statusPlay) 
					beep.play(beepId, .1f, .1f, 0, 0, 1.0f);
				stepAdvanceGraph();
				graphTimeSecs++;
			}

			// Calculate the rolling average of imgAvg values
			int cntAverage = 0;
			int sumAverage = 0;
			for (int i = 0; i < averageArray.length; i++) {
				if (averageArray[i] > 0) {
					sumAverage += averageArray[i];
					cntAverage++;
				}
			}
			// With an empty buffer the mean is 0, so the first frame at 180 or above counts as
			// GREEN.
			int rollingAverage = (cntAverage > 0) ? (sumAverage / cntAverage) : 0;

			TYPE newType = currentType;
			// An edge is a GREEN to RED change only; staying RED adds no edge.
			if (imgAvg < rollingAverage) {
				newType = TYPE.RED;
				if (newType != currentType) {
					
					if (!isPeakStarted && detectFlag==1) {
						peakStartTime = System.currentTimeMillis();
						isPeakStarted = true;
					} 
					else if (isPeakStarted && detectFlag==1) {
						long peakEndTime	= System.currentTimeMillis();
						long peakDuration	= peakEndTime - peakStartTime;
						// The interval becomes bpm, e.g. 800 ms gives 60000 / 800 = 75.
						int heartRates		= (int) (60000L / peakDuration);
						
						averageBeatArray[averageBeatIndex] = heartRates;
						averageBeatIndex++;
						
						if (averageBeatIndex == averageBeatArraySize) 
							averageBeatIndex = 0;
					
						int cntAverageBeats	= 0;
						int	sumAverageBeats	= 0;
						for (int i = 0; i < averageBeatArray.length; i++) {
							if (averageBeatArray[i] > 0) {
								sumAverageBeats += averageBeatArray[i];
								cntAverageBeats++;
							}
						}
						
						// The mean includes the new value, e.g. buffer [70,72,74,100] gives 79 and
						// a band of 71 to 86, so 100 is rejected but stays in the buffer.
						int rollingAverageBeats  = (cntAverageBeats > 0) ? (sumAverageBeats / cntAverageBeats) : 0;
						
						int heartRatesUpperRange = (int)(rollingAverageBeats * 1.1);
						int heartRatesLowerRange = (int)(rollingAverageBeats * 0.9);
						
						// A value outside 45 to 180 or outside the band moves startTime on by the
						// interval, lengthening the current window by the rejected time.
						if(heartRates >= 45 && heartRates <= 180) {
							if(heartRates > heartRatesUpperRange || heartRates < heartRatesLowerRange){
								startTime += peakDuration;
							}else {
								Log.d(TAG, heartRates + "");
								
								bpmList.add(heartRates);	// counting beats which represent heartRates

								// pulse shows the integer mean of all accepted values after every
								// second accepted beat.
								if (bpmList.size() % 2 == 0) // show the current average every second beat
								{
									int temp = 0;
									for (int i : bpmList)
										temp += i;
									pulse.setText((temp / bpmList.size()) + "");
								}
							}
						} else 
							startTime += peakDuration;
								
						isPeakStarted = false;
						peakStartTime = 0;
					} 
				}
			} else if (imgAvg > rollingAverage) {
				newType = TYPE.GREEN;
			}

			// The frame is stored after the comparison, so the mean never includes the current
			// frame; the wrap check comes before the write, so averageIndex can be 4 between
			// frames.
			if (averageIndex == averageArraySize)
				averageIndex = 0;
			averageArray[averageIndex] = imgAvg;
			averageIndex++;

			// Transitioned from one state to another
			if (newType != currentType) {
				currentType = newType;
				image.postInvalidate();
			}

			long endTime = System.currentTimeMillis();
			double totalTimeInSecs = (endTime - startTime) / 1000d;
			
			
			// Each 4-second window takes one step: the first only sets detectFlag and shows 12s,
			// the next three show 8s, 4s and 0s, and the step that reaches 0 also calls
			// computeResult.
			if (totalTimeInSecs >= 4) {
				if (detectCount > 0 && detectFlag==1) {
					detectCount -= 4;
					head.setText("Measuring " + detectCount + "s left. .");
				}
				if (detectCount == 0 && detectFlag == 1) {
					int beatsAvg = 0;
					for (int i : bpmList)
						beatsAvg += i;
					
					// With no accepted beats the result passed on is 0.
					if (bpmList.size() == 0) 
						computeResult(0);
					else {
						beatsAvg = beatsAvg/bpmList.size();
						computeResult(beatsAvg);
					}
				}
				// detectFlag is set after the checks above, so the window that arms detection
				// neither counts down nor finishes.
				detectFlag = 1;
				if (detectCount == 12 && detectFlag == 1) {
					head.setText("Measuring "+detectCount+"s left. .");
				}
				startTime = System.currentTimeMillis();
			}
			processing.set(false);
		}
	};

	/**
	 * Passes the result as the string extra "result" and finishes this screen, which then goes
	 * through onPause and releases the camera.
	 */
	public static void computeResult(int result){
		Intent i = new Intent(activity, Result.class);

		i.putExtra("result", String.valueOf(result));        
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
		activity.finish();
	}

	/**
	 * Picks the supported size with the least area among those fitting within width by height,
	 * keeping the first on ties, e.g. for a 320x240 surface with 640x480, 320x240 and 176x144 it
	 * returns 176x144, and it returns null if none fits.
	 */
	private static Camera.Size getSmallestPreviewSize(int width, int height,
			Camera.Parameters parameters) {
		Camera.Size result = null;

		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (size.width <= width && size.height <= height) {
				if (result == null) {
					result = size;
				} else {
					int resultArea = result.width * result.height;
					int newArea = size.width * size.height;

					if (newArea < resultArea)
						result = size;
				}
			}
		}
		return result;
	}
}
