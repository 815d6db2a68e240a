/*
 * Runs a recording screen: a camera preview, eight touch buttons that play loaded sounds, and a
 * record button that captures one clip of at most Globs.RECORD_MAX_TIME milliseconds to a fixed
 * temporary file. getCamera opens a single static Camera, and prepareVideoRecorder hands it to a
 * MediaRecorder. releaseMediaRecorder takes it back with lock and releaseCamera frees it, so
 * onResume reopens what onPause released. isRecording gates starting, stopping and the progress
 * bar's polling. When the recorder reports its maximum duration, the camera is released and
 * ShowVideoActivity starts with the clip path and the preview's screen rectangle.
 */
package com.galdevik.vidiot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraActivity extends Activity implements View.OnTouchListener, MediaRecorder.OnInfoListener 
{
	public final static String TAG = "VSTAR";
	public static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
	public static final String YOUTUBE_CLASS_NAME  = "com.google.android.youtube.WatchActivity";
	SharedPreferences mPrefs = null;
	AudioManager audioManager = null;
	private SoundPool soundPool;
	private BroadcastReceiver screenReceiver; // registered in onCreate, unregistered in onDestroy
	/**
	 * Static, so the open camera outlives this instance; getCamera reuses it rather than opening
	 * another.
	 */
	private static Camera mCamera = null;
	private CameraPreview mPreview;
	private MediaRecorder mMediaRecorder;
	private boolean isRecording = false;
	/**
	 * Read by getCameraInstance to choose which facing to open; being static, it applies to every
	 * instance.
	 */
	static boolean useFrontCamera = false;
	/**
	 * Path of the current clip, set from Globs.getTmpFnam in prepareVideoRecorder and read when
	 * playback starts.
	 */
	protected String mVidFnam = null;
	ProgressBar mProgbar = null;
	private ImageButton recordButt;
	/**
	 * Music stream volume saved in onResume and put back in onPause.
	 */
	int				sysVolume = 0;
	/**
	 * Raw sound resources, loaded in this order by loadSounds.
	 */
	private int [] soundIDs = 
		{
			R.raw.snd_powerup_01,
			R.raw.snd_saber_07,
			R.raw.snd_ofortuna,
			R.raw.snd_cheer,
			R.raw.snd_fart_02,
			R.raw.snd_zap_02,
			R.raw.snd_splat_05,
			R.raw.snd_smash_02
	};
	private int [] sounds = new int [soundIDs.length];
	/**
	 * Set by the first load-complete callback whatever its status; until then playSound plays
	 * nothing.
	 */
	boolean loaded = false;
	/**
	 * True when onResume found the microphone muted and unmuted it, so onPause knows to mute it
	 * again.
	 */
	private boolean isMute = false;

    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
	    super.onCreate(savedInstanceState);
	    // Must run before prepareVideoRecorder, which takes its output path from the temp name
	    // that mkDirs sets.
	    Globs.mkDirs();
	    setContentView(R.layout.camera); // Create a container to put a camera preview
	    mPrefs = getSharedPreferences(Globs.PREF_FILE_NAME, MODE_PRIVATE);
	    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    // Up to ten sounds at once on the music stream, whose volume onResume raises.
	    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	    soundPool.setOnLoadCompleteListener
	    (
	    	new SoundPool.OnLoadCompleteListener() 
	    	{
	    		@Override
	    		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) 
	    		{
	    			loaded = true;
	    		}
	    	}
	    );
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    handlePrefs();
	    loadSounds();
	    layoutSoundButtons();

	    addButtons();
	    getCamera();
	    mPreview = new CameraPreview(this);
	    mProgbar = (ProgressBar) findViewById(R.id.cam_progress_bar);
	    mProgbar.setProgress(0);   // Main Progress
	    // Progress is counted in elapsed milliseconds, so the bar is full exactly at the
	    // recorder's maximum duration.
	    mProgbar.setMax(Globs.RECORD_MAX_TIME); // Maximum Progress, in milliseconds
	    setProgressBarColor(mProgbar, 0xFF00BBBB);
	    recordButt = (ImageButton) findViewById(R.id.button_capture);
	    FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
	    preview.addView(mPreview);
	    recordButt.setOnTouchListener
	    (
	    	new View.OnTouchListener() 
	    	{
	    		@Override
	    		public boolean onTouch(View v, MotionEvent event) 
	    		{
	    			boolean inside = false;
	    			// Only a press while idle counts, and the touch x, taken relative to the
	    			// button, must lie strictly between the sound row's on-screen left and right
	    			// edges.
	    			if(!isRecording && event.getAction() == MotionEvent.ACTION_DOWN)
	    			{
	    				float evtx = event.getX();
	    				View vbr = findViewById(R.id.cam_tableRow);
	    				int[] xy = new int[2];
	    				vbr.getLocationOnScreen(xy);
	    				int x = xy[0];
	    				int w = vbr.getWidth();
	    				if(evtx > x && evtx < (x + w))
	    					inside = true;
	    				if(inside)
	    					startRecording();
	    			}
	    			// Consumes every event, including presses that start nothing.
	    			return true;
	    		}
	    	}
	    );
	    // Finishes the activity whenever the screen turns off.
	    screenOnOff();
    }
    
    void screenOnOff()
    {
	    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
	    registerReceiver
	    (
	    	screenReceiver = new BroadcastReceiver() 
	    	{
	    		@Override
	    		public void onReceive(Context context, Intent intent) 
	    		{
	    			if (intent != null) 
	    			{
    					if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
    					{
    					    Log.d(TAG, "Intent.ACTION_SCREEN_OFF");
    					    // Finishing runs onPause, which releases the recorder and camera.
    					    finish();
    					} 
    					else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
    					{
    					    // nothing to do when the screen turns back on
    					}
	    			}
	    		}
	    	}, 
	    	intentFilter
	    ); 
    }
    
    
    public void setProgressBarColor(ProgressBar progressBar, int newColor) 
    {
        // Expects a LayerDrawable whose progress layer is a ClipDrawable; any other drawable makes
        // these casts throw.
        ClipDrawable d1 = (ClipDrawable) ((LayerDrawable) progressBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
        // SRC_IN keeps the layer's shape and alpha but replaces its colour.
        d1.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
    }
    
    int calcNbuttons()
    {
    	// Fallback used when the image cannot be decoded or has zero width.
    	int nbut = 4;
    	Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_honk);
    	if(bmp != null)
    	{
    		int w = bmp.getWidth();
			Point p = new Point();
			getDisplaySize(p);
    		// Counts how many images fit across the screen, e.g. 1080 px wide / 270 px image = 4.
    		if(w > 0)
    			nbut = p.x / w;
    	}
    	return(nbut);
    }
    
    void getDisplaySize(Point p)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		p.x = metrics.widthPixels;
		p.y = metrics.heightPixels;
    }
    
    void layoutSoundButtons()
    {
    	Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.img__blank);
    	TableRow v = (TableRow) findViewById(R.id.cam_tableRow);
    	if(bmp != null)
    	{
    		Point p = new Point();
    		getDisplaySize(p);
    		// The row must have at least one child, or this divides by zero.
    		int nbut = v.getChildCount();
    		int h = p.x / nbut;
    		// Shrinks the row only when an equal share of the screen width is shorter than the
    		// blank image, e.g. 720 / 8 = 90 < 120 px sets height 90; otherwise the layout height
    		// stays.
    		if(h < bmp.getHeight())
    		{
    			ViewGroup.LayoutParams lp = v.getLayoutParams();
    			lp.height = h;
    			v.setLayoutParams(lp);
    		}
    	}
    }
    
    public void button_buy(View view) 
    {
    	String url = "http://www.shop.example/gamedata/vecord/vecord.php?deviceid=00-00-00-00&where=screen-a&location=0000000000";
    	Toast.makeText(this, "Buy a T-shirt!", Toast.LENGTH_SHORT).show();
    	// Opens the URL in whatever activity handles a view intent for it.
    	Globs.buy(this, url);
    }
    
    void doCrash()
    {
    }
    
    void handlePrefs()
    {
    	boolean isKid = mPrefs.getBoolean(Globs.PREF_IS_KID, true);
    }
    

    private void addButtons()
    {
    	// Every sound button reports to this activity's onTouch, which looks its id up in ButMap,
    	// so an id added here needs an entry there too.
    	setOnTouch( R.id.cam_but_1);
    	setOnTouch( R.id.cam_but_2);
    	setOnTouch( R.id.cam_but_3);
    	setOnTouch( R.id.cam_but_4);
    	setOnTouch( R.id.cam_but_5);
    	setOnTouch( R.id.cam_but_6);
    	setOnTouch( R.id.cam_but_7);
    	setOnTouch( R.id.cam_but_8);
    }
    
    void setOnTouch(int id)
    {
    	View v = findViewById(id);
    	v.setOnTouchListener(this);
    }
    
    
    void loadSounds()
    {
		// Load the sounds
    	for (int i = 0; i < soundIDs.length; i++) 
    		sounds[i] = soundPool.load(this, soundIDs[i], 1) - 1;
    }    
    
    /**
     * Starts the prepared recorder; on any exception it releases the recorder, clears isRecording
     * and returns false.
     */
    boolean startMediaRecorder()
    {
		boolean ret = true;
		try
		{
			mMediaRecorder.start();
		}
		catch(Exception e)
		{
			Log.e(TAG, "Can't record" + e);
			Toast.makeText(this, "Sorry can't record :-(", Toast.LENGTH_SHORT).show();
			releaseMediaRecorder();
			isRecording = false;
			ret = false;
		}
    	return(ret);
    }

    /**
     * Prepares, then starts, then updates the UI; isRecording is set after startProgbar, which
     * works because the posted runnable first runs after this method returns, when the flag is
     * already true.
     */
    void startRecording()
    {
        if(!isRecording) 
        {
        	if(prepareVideoRecorder())
        	{
        		if(startMediaRecorder())
        		{
	                // Camera is available and unlocked, MediaRecorder is prepared,
	                recordButt.setImageResource(R.drawable.img__blank);
	                soundPool.autoPause();
	                startProgbar();
	                isRecording = true;
        		}
            } 
            else 
            {
                // prepare didn't work, release the camera
                releaseMediaRecorder();
            }
        }
    }
    
    /**
     * Does nothing unless recording; a failing stop is ignored so the recorder is still released
     * and the camera locked.
     */
    void stopRecording(int resid)
	{
        if(isRecording) 
        {
            // stop recording and release camera
        	try
        	{
        		mMediaRecorder.stop();  // stop the recording
        	}
        	catch(Exception e)
        	{
        		;
        	}
            releaseMediaRecorder(); // release the MediaRecorder object
            mCamera.lock();         // take camera access back from MediaRecorder
            soundPool.autoPause();
            isRecording = false;
        }
	}
    

    /**
     * Returns the shared camera, or null when none is open.
     */
    public static final Camera getDaCamera()
    {
    	return(mCamera);
    }

    /**
     * Opens a camera only when none is held; returns false if opening failed.
     */
    boolean getCamera()
    {
    	boolean ret = true;
    	if(mCamera == null)
    		mCamera = getCameraInstance();
    	if(mCamera == null)
    		ret = false;
    	return(ret);
    }

    /**
     * Takes the first camera whose facing matches useFrontCamera and falls back to index 0 when
     * none matches; returns null when there is no camera or open throws.
     */
    private Camera getCameraInstance()
	{
		Camera cam = null;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		if(cameraCount >= 1)
		{
			int indx = 0;
			for(int i = 0; i < cameraCount; i++)
			{
				Camera.getCameraInfo(i, cameraInfo);
				if(useFrontCamera)
				{
					if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
					{
						indx = i;
						break;
					}
				}
				else
				{
					if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
					{
						indx = i;
						break;
					}
				}
			}
			try
			{
				cam = Camera.open(indx);
			}
			catch(Exception e)
			{
				Log.e(TAG, "Camera failed to open: i " + indx + " e " + e.getLocalizedMessage());
			}
		}
		return cam;
	}

    /**
     * Hands the camera to a new MediaRecorder in the order MediaRecorder requires: camera and
     * sources, then the profile that sets format and encoders, then output file and preview
     * surface, then prepare. Returns false with the recorder released if prepare throws, and false
     * with nothing built if no camera opens.
     */
    private boolean prepareVideoRecorder()
    {
    	boolean ret = false;
    	if(getCamera())
    	{
    		mMediaRecorder = new MediaRecorder();
    		mCamera.stopPreview(); // Let's disconnect the camera until we are ready to record
    		mCamera.unlock(); // Step 1: Unlock and set camera to MediaRecorder
    		mMediaRecorder.setCamera(mCamera);
    		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
    		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		    CamcorderProfile prf = CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_HIGH);
		    mMediaRecorder.setProfile(prf);
    		// Every clip goes to the same temporary path, so each recording replaces the previous
    		// one.
    		getFnam();
		    mMediaRecorder.setOutputFile(mVidFnam);
		    mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
		    // Reaching this limit makes the recorder call onInfo.
		    mMediaRecorder.setMaxDuration(Globs.RECORD_MAX_TIME);
	        mMediaRecorder.setOnInfoListener(this);
		    try 
		    {
		        mMediaRecorder.prepare();
		        ret = true;
		    } 
		    catch(IllegalStateException e)
		    {
		        Log.w(TAG, "Preparing MediaRecorder: " + e);
		        releaseMediaRecorder();
		    }
		    catch(IOException e)
		    {
		        Log.w(TAG, "Preparing MediaRecorder: " + e);
		        releaseMediaRecorder();
		    }
    	}
    	return(ret);
    }
    
    private void getFnam()
    {
    	mVidFnam = Globs.getTmpFnam();
    }
    
    /**
     * Builds a path vid_yyyyMMdd_HHmmss with Globs.FILE_TYPE under the public DCIM/vecord folder,
     * creating the folder when absent, and stores it in mVidFnam.
     */
    private void mkOutputFileNameGOD() 
    {
	    // To be safe, you should check that the SDCard is mounted
	    // using Environment.getExternalStorageState() before doing this.
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "vecord");
	    // This location works best if you want the created images to be shared
	    // between applications and persist after your app has been uninstalled.
	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists())
	    {
	        if (! mediaStorageDir.mkdirs())
	        	Log.w(TAG, "failed to create directory");
	    }
	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	    File tmpfil = new File(mediaStorageDir.getPath() + File.separator + "vid_"+ timeStamp + "."  + Globs.FILE_TYPE);
	    mVidFnam = tmpfil.toString();
    }
	
    @Override
    public void onInfo(MediaRecorder recorder, int what, int extra)
    {
    	// Any info event stops recording; only reaching the maximum duration goes on to playback.
    	stopRecording(R.id.button_capture);
    	if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
    		startShowVid();
    }

   @Override
   protected void onPause() 
   {
	   super.onPause();
       releaseMediaRecorder();       // if you are using MediaRecorder, release it first
       releaseCamera();              // release the camera immediately on pause event
       soundPool.autoPause();
       // Undoes what onResume changed: mutes the microphone again if it had been muted and
       // restores the saved music volume.
       if(isMute)
       {
    	   isMute = false;
    	   audioManager.setMicrophoneMute(true);
       }
       audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sysVolume, 0);
   }

   @Override
   protected void onDestroy()
   {
       // Pairs with the registration in screenOnOff.
       unregisterReceiver(screenReceiver);
       soundPool.release();
       super.onDestroy();
   }
   @Override
    protected void onResume() 
   {
   		super.onResume();

        // Resets the record button and bar for a new take.
        recordButt.setEnabled(true);
        recordButt.setImageResource(R.drawable.control_record1);
    	mProgbar.setProgress(0);
	    // Reopens the camera released in onPause before the preview is given it.
	    getCamera();
	    mPreview.setCamera();
	    // Unmutes the microphone for recording and remembers to mute it again in onPause.
	    boolean mute = audioManager.isMicrophoneMute();
	    if(mute)
	    {
	    	isMute = true;
	    	audioManager.setMicrophoneMute(false);
	    }
	    // Saves the music volume, then raises it to the stream maximum.
	    sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    int indx = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, indx, 0);
   }
   /**
    * Needs mCamera non-null whenever a recorder exists, because it locks the camera after
    * releasing the recorder; onPause therefore calls it before releaseCamera.
    */
   private void releaseMediaRecorder()
   {
       if(mMediaRecorder != null)
       {
           mMediaRecorder.reset();   // clear recorder configuration
           mMediaRecorder.release(); // release the recorder object
           mMediaRecorder = null;
           mCamera.setPreviewCallback(null);
           mCamera.lock();           // lock camera for later use
       }
   }

   /**
    * Also clears isRecording, so a running progress runnable resets the bar on its next tick.
    */
   private void releaseCamera()
   {
       if(mCamera != null)
       {
   		   isRecording = false;
           mCamera.stopPreview();
           mCamera.setPreviewCallback(null);
           mCamera.release();        // release the camera for other applications
           mCamera = null;
       }
   }
   /**
    * Polls every 10 ms on the main thread, setting progress to milliseconds since the runnable was
    * built, e.g. 7500 ms fills half of a 15000 ms bar. It reschedules only while recording and
    * under the maximum; once isRecording is false it resets the bar and stops.
    */
   void startProgbar()
   {
	   final Handler progbarHandler = new Handler();
	   final Runnable progbarRunable = new Runnable()
	   {
		   final int		interval = 10;
		   final long		start = System.currentTimeMillis();

		   @Override
		   public void run() 
		   {
			   if(!isRecording)
				   mProgbar.setProgress(0);
			   else
			   {
	  				int diff = (int)(System.currentTimeMillis() - start);
	  				mProgbar.setProgress(diff);
	  				if(diff < Globs.RECORD_MAX_TIME )
	  					progbarHandler.postDelayed(this, interval);
			   }
		   }
	   };
		progbarHandler.post(progbarRunable);
   }
	

	@Override
	public boolean onTouch(View v, MotionEvent evt)
	{
		int	act = evt.getAction();
		int	id = v.getId();
		// Only presses trigger a sound; the event is consumed either way.
		if(act == MotionEvent.ACTION_DOWN)
			handleButton(id);
		return true;
	}
	
	private void handleButton(int id)
	{
		// Passes the button's index plus one straight to SoundPool.play as the sample id; the
		// sounds array is not read here.
		int snd = ButMap.getSound(id) + 1;
		playSound(snd);
	}

	void playSound(int id)
	{
		float volume = 1f;
		// Skipped silently until a sample has finished loading.
		if(loaded)
			soundPool.play(id, volume, volume, 1, 0, 1f);
	}

 
    /**
     * Maps each sound button id to a zero-based sound index.
     */
    static class ButMap
    {
    	static final SparseArray<Integer> sounds = new SparseArray<Integer>();

    	static
    	{
    		sounds.put(R.id.cam_but_1, 0);
    		sounds.put(R.id.cam_but_2, 1);
    		sounds.put(R.id.cam_but_3, 2);
    		sounds.put(R.id.cam_but_4, 3);
    		sounds.put(R.id.cam_but_5, 4);
    		sounds.put(R.id.cam_but_6, 5);
    		sounds.put(R.id.cam_but_7, 6);
    		sounds.put(R.id.cam_but_8, 7);
    	}

    	static int getSound(int butid)
    	{
    		// An id missing from the map gives null, and unboxing it throws NullPointerException.
    		return(sounds.get(butid));
    	}
    }
    
    /**
     * Opens the uri in the named YouTube activity; startActivity throws ActivityNotFoundException
     * if that activity is absent.
     */
    public static void launchYoutube(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClassName(
        	YOUTUBE_PACKAGE_NAME,
        	YOUTUBE_CLASS_NAME
        );
        context.startActivity(intent);
      }
    
    void startVidActivity(Uri uri)
    {
        int[] xy = new int[2];
        mPreview.getLocationOnScreen(xy);
        int w = mPreview.getWidth();
        int h = mPreview.getHeight();
        // Preview rectangle on screen as x, y, width, height, sent with the clip path and its file
        // uri.
        int[] rect = new int[]{xy[0], xy[1], w, h};
        Intent intent = new Intent(this, ShowVideoActivity.class);
        intent.setData(uri);
        intent.putExtra(Globs.VID_RECT_KEY, rect);
        intent.putExtra(Globs.VID_FILE_KEY, mVidFnam);
        startActivityForResult(intent, 0);
    }
    
    void startShowVid()
    {
        // Frees the recorder and camera before playback begins.
        releaseMediaRecorder();       // if you are using MediaRecorder, release it first
        releaseCamera();              // release the camera immediately on pause event
        startVidActivity(Uri.fromFile(new File(mVidFnam)));
    }
}
