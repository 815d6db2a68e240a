/*
 * Plays a recorded video file, named in the launching intent, into a SurfaceView sized from an
 * optional rectangle extra, and offers replay, share and exit buttons. Playback begins when the
 * surface is created (surfaceCreated to playAsync to play); the MediaPlayer is released in onPause
 * and onStop and rebuilt lazily by play. While resumed, the music stream is raised to maximum, and
 * the volume saved in sysVolume is put back in onPause. Sharing copies the video to a new unique
 * file, has the media scanner index it, then sends the resulting content Uri through a chooser. A
 * screen-off broadcast finishes the activity.
 */
package com.galdevik.vidiot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ShowVideoActivity extends Activity implements
		android.view.SurfaceHolder.Callback, MediaPlayer.OnSeekCompleteListener {

	public final static String TAG = "VSTAR";
	Uri uriPlay = null;
	/**
	 * Path of the video to play, taken from VID_FILE_KEY; if the extra is absent it stays null,
	 * new File throws, and setDataSource only logs a warning.
	 */
	protected String mVidFnam = null;
	private SurfaceView sv;
	/**
	 * Reset in onCreate; share sets it to a fresh unique name before copying, so later shares in
	 * this activity find the existing copy and reuse uriShare.
	 */
	String shareFnam = "";

	/**
	 * Created here so the first play skips initMediaPlayer; after rmMediaPlayer sets it to null,
	 * play rebuilds it.
	 */
	private MediaPlayer mp = new MediaPlayer();

	/**
	 * Music-stream volume captured in onResume before it is raised, and restored in onPause.
	 */
	int sysVolume = 0;
	AudioManager audioManager = null;

	/**
	 * Content Uri delivered by the media scan callback; share(Uri) is only reached once it is
	 * non-null.
	 */
	private Uri uriShare;
	private long resumeTime = 0; // uptime at resume; touch events from before it are ignored
	private BroadcastReceiver screenReceiver; // registered in onCreate, unregistered in onDestroy

	// ----------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.vid_show);

		sv = new SurfaceView(this);
		sv.getHolder().addCallback(this);
		sv.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// vid_surf_view_lay
		FrameLayout preview = (FrameLayout) findViewById(R.id.vid_surf_view_lay);

		// Without a VID_RECT_KEY extra the video fills the frame. Only elements 2 and 3 (width,
		// height) are read, so a supplied array needs at least four entries.
		int[] rect = { 0, 0, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT };
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(Globs.VID_RECT_KEY)) {
				rect = bundle.getIntArray(Globs.VID_RECT_KEY);
			}
			if (bundle.containsKey(Globs.VID_FILE_KEY)) {
				mVidFnam = bundle.getString(Globs.VID_FILE_KEY);
			}
		}

		// Elements 2 and 3 become width and height; with the default array both are MATCH_PARENT,
		// and CENTER gravity keeps a smaller video centred.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rect[2], rect[3]);
		layoutParams.gravity = Gravity.CENTER;
		preview.addView(sv, layoutParams);

		audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);

		shareFnam = "";
		// The receiver registered here is unregistered in onDestroy, so each onCreate must pair
		// with one onDestroy.
		screenOnOff();
	}

	void screenOnOff() {
		// screen off - catch it so we can finish when the user presses POWER
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null)
					return;
				// Only screen-off acts: pressing POWER finishes the activity, while screen-on is
				// ignored.
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					Log.d(ShowVideoActivity.TAG, "Intent.ACTION_SCREEN_OFF");
					finish();
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				}
			}
		};
		registerReceiver(screenReceiver, filter);
	}

	void initMediaPlayer() {
		mp = new MediaPlayer();
		setDataSource();
	}
	/**
	 * isPlaying and stop can throw in some player states, so they are guarded; release and null
	 * then always run, making the next play build a new player.
	 */
	void rmMediaPlayer() {
		if (mp != null) {
			try {
				if (mp.isPlaying())
					mp.stop();
			} catch (Exception ex) {
			}
			mp.release();
			mp = null;
		}
	}

	void setDataSource() {
		try {
			uriPlay = Uri.fromFile(new File(mVidFnam));
			mp.setDataSource(this, uriPlay);
		} catch (Exception ex) {
			Log.w(ShowVideoActivity.TAG, "setDataSource " + ex);
		}
	}

	@Override
	protected void onStop() {
		// onPause has usually already released the player, so this call then finds mp null and
		// does nothing.
		rmMediaPlayer();
		super.onStop();
	}

	@Override
	protected void onPause() {
		rmMediaPlayer();
		// Restores the volume saved in onResume; if onPause runs before any onResume, sysVolume is
		// still 0.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sysVolume, 0);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Touch events with an event time earlier than this are swallowed by dispatchTouchEvent.
		resumeTime = SystemClock.uptimeMillis();
		sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int indx = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Flags 0 change the volume without showing the system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, indx, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true consumes the event without reaching any view. Example: resume at uptime
		// 5000 ms, a tap stamped 4990 ms is dropped, one stamped 5010 ms is delivered.
		return ev.getEventTime() < resumeTime ? true : super.dispatchTouchEvent(ev);
	}


	
	/**
	 * Copies in 1024-byte chunks until read returns -1; try-with-resources closes both streams
	 * even when a read or write fails, and the IOException reaches the caller.
	 */
	public void copy (File src, File dst) throws IOException {		
	    try (InputStream in = new FileInputStream(src);
	         OutputStream out = new FileOutputStream(dst)) {
	        // Transfer bytes from in to out
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) > 0) {
	            out.write(buf, 0, len);
	        }
	    }
	}

	void playSound(int snd) {
		try {
			// Each call makes its own player, released when playback completes; if create returns
			// null, the NullPointerException is caught and no sound plays.
			MediaPlayer beep = MediaPlayer.create(getBaseContext(), snd);
			beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			beep.start();
		} catch (Exception ex) {
		}
	}
	
	
	void share() {
		File f = new File(shareFnam);
		// If the copy exists but the scan has not yet delivered a Uri, the tap does nothing.
		if (f.exists()) {
		    if ( uriShare != null) {
		    	share(uriShare);			   
		    }
		} else {
				final String fnam = Globs.mkUniqueVidFnam();
				shareFnam = fnam;
				// run() is called directly, so the copy happens on the calling thread, usually the
				// UI thread; only the scan result arrives later.
				new Runnable() {
					@Override
					public void run() {
						try {
							try {
								copy(new File(mVidFnam), new File(fnam));
							} catch (IOException ex) {
								Log.w(TAG, "fcopy failed " + ex);
								new File(fnam).delete(); // a partial copy would block later shares
								Toast.makeText(ShowVideoActivity.this,
										"Copy FAILED", Toast.LENGTH_SHORT).show();
								return;
							}

							// Passing null MIME types lets the scanner infer the type from the
							// file; the completion callback then stores the Uri and opens the
							// chooser.
							MediaScannerConnection.scanFile(
									ShowVideoActivity.this,
									new String[] { fnam },
									null,
									new android.media.MediaScannerConnection.OnScanCompletedListener() {
										public void onScanCompleted(String path,
												Uri uri) {
											uriShare = uri;
										    if (uriShare != null) {
												share(uriShare);
											}
										}
									});
						} catch (Exception ex) {
						}
					}
				}.run();			
		}
	}


	// -------------------------------------------------------------------------------------------------
	/** SurfaceView callback. */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		playAsync();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** MediaPlayer callback. */
	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	/**
	 * reset returns the player to idle so a data source can be set again, the display must be
	 * attached before prepare, and prepare blocks until ready; on failure it logs and returns
	 * without starting.
	 */
	void play() {
		if (mp == null)
			initMediaPlayer();
		mp.reset();
		setDataSource();
		mp.setDisplay(sv.getHolder());
		try {
			mp.prepare();
		} catch (Exception ex) {
			Log.w(ShowVideoActivity.TAG, "prepare " + ex);
			return;
		}
		mp.start();
	}

	void playAsync() {
		// As in share, run() executes immediately on the caller's thread; the wrapper only keeps
		// exceptions from play, such as from a released surface, from propagating.
		new Runnable() {
			@Override
			public void run() {
				try {
					play();
				} catch (Exception ex) {
					Log.w(TAG, "playAsync " + ex);
				}
			}
		}.run();
	}

	// ------------------------------------------------------------------
	public void button_play(View view) {
		// Replays from the start, because play resets and re-prepares the player each time.
		playAsync();
	}
	
	public void button_share(View view) {
		playSound(R.raw.gui_beep);
		share();
	}
	
	public void button_del(View view) {
		playSound(R.raw.gui_beep);
		finish();
	}

	// ------------------------------------------------------------------
	public void button_back(View view) {
		playSound(R.raw.gui_beep);
		finish();
	}
	public void button_buy(View view) {
		Toast.makeText(ShowVideoActivity.this, "Buy",
				Toast.LENGTH_SHORT).show();
		// Hands a fixed store URL to Globs.buy after showing the toast.
		Globs.buy(this,
				"http://www.games.example/gameData/vecord/vecord.php?deviceid=21-33-99-56&where=screen-b&location=8247892742");
	}

	public void button_choose_camera(View view) {
		pickCameraDialog();
	}

	// ------------------------------------------------------------------------------------------------
	private void share(Uri uri) {
		// Builds an ACTION_SEND with the app MIME type, subject and text; the stream extra is
		// attached only when a Uri is present, and the chooser is started with request code 0.
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(Globs.MIME_TYPE);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Vidiot microvid");
		final String body = "Look at my wonderful Vidiot microvid...\n\n\n Try the app: http://www.app.example/vidiot";
		intent.putExtra(android.content.Intent.EXTRA_TEXT,  body);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (uri != null) {
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		startActivityForResult(Intent.createChooser(intent, "Select"), 0);
	}

	/**
	 * Picks the first activity whose package or class name, lowercased, contains type, so type
	 * must be lowercase to match; if the list is empty or nothing matches, nothing is started.
	 */
	protected void initShareIntent(Uri uri, String type) {
		boolean found = false;
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType(Globs.MIME_TYPE);

		// gets the list of activities that can handle the intent
		List<ResolveInfo> resInfo = this.getPackageManager()
				.queryIntentActivities(share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				if (info.activityInfo.packageName.toLowerCase().contains(type)
						|| info.activityInfo.name.toLowerCase().contains(type)) {
					share.putExtra(Intent.EXTRA_SUBJECT, "Vecord");
					share.putExtra(Intent.EXTRA_TEXT, "your text");
					if (uri != null) {
						share.putExtra(Intent.EXTRA_STREAM, uri);
					}
					share.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}
			if (!found)
				return;

			startActivity(Intent.createChooser(share, "Select"));
		}
	}

	// ----------------------------------------------------------------------------------------
	void adultOrKidDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick sounds");
		builder.setMessage("");
		builder.setPositiveButton("Kid", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Adult",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	void pickCameraDialog() {
		// With fewer than two cameras there is no choice, so only a toast is shown.
		if (Camera.getNumberOfCameras() < 2) {
			Toast.makeText(ShowVideoActivity.this, "You only have one camera", Toast.LENGTH_SHORT).show();
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick a Camera");
		builder.setMessage("");
		builder.setPositiveButton("Facing Back", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Only the static CameraActivity.useFrontCamera flag changes; this activity does
				// not reopen any camera.
				CameraActivity.useFrontCamera = false;
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Facing Front",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CameraActivity.useFrontCamera = true;
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
