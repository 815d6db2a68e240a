/*
 * Robolectric tests that drive CameraActivity through its lifecycle with an ActivityController and
 * check what the screen shows, plays, records and starts. Fake back or front cameras and a
 * camcorder profile must be registered with the shadows before start(), because the activity looks
 * for a camera as it starts. A surface is then created by hand, and touches are dispatched at
 * chosen x positions. Private fields are read by reflection. The controller field is shared within
 * a test, and tearDown clears the activity's static camera and front-camera choice, which would
 * otherwise carry into the next test.
 */
package com.galdevik.vidiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The camera screen's jobs, with CameraActivity started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest
{
	/**
	 * Kept so a test can pause or resume the same activity that start() created.
	 */
	ActivityController<CameraActivity> controller;

	/**
	 * Also used by ShowVideoActivityTest; with no call at all, CameraActivity ends up with no
	 * camera, as startsWithoutCameraAndMakesNoTake checks.
	 */
	static void addCamera(int id, int facing)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	CameraActivity start()
	{
		Context app = RuntimeEnvironment.getApplication();
		// The intent is resolved from the manifest, so the assertion below fails if another
		// activity becomes the launcher entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(CameraActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start, resume and makes the window visible, so the test sees the
		// screen as it is after launch.
		controller = Robolectric.buildActivity(CameraActivity.class, launch).setup();
		return controller.get();
	}

	static CameraPreview surfaceCreated(CameraActivity a)
	{
		CameraPreview preview = (CameraPreview) ((FrameLayout) a.findViewById(R.id.camera_preview)).getChildAt(0);
		// Robolectric never creates a surface by itself; calling each registered callback makes
		// CameraPreview set its surface flag and start the preview.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(preview.getHolder());
		return preview;
	}

	static void press(View v, float x)
	{
		// Down time, event time and meta state are 0, and y is 1; x is chosen per test, because
		// the record button reacts differently at -5 and at 10.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
	}

	/** A back camera with its QUALITY_HIGH profile, and CameraActivity showing its preview. */
	CameraActivity startWithCamera()
	{
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		// The recording test checks that the recorder takes its 1280 video width from this
		// QUALITY_HIGH profile of camera 0.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(15, CamcorderProfile.QUALITY_HIGH, 2, 2, 8_000_000, 30, 1280, 720, 3, 96_000, 48_000, 2));
		CameraActivity a = start();
		surfaceCreated(a);
		return a;
	}

	static MediaRecorder recorder(CameraActivity a)
	{
		// This field is null while no take runs, and again after a start that failed.
		return ReflectionHelpers.getField(a, "mMediaRecorder");
	}

	static MediaRecorder startTake(CameraActivity a)
	{
		press(a.findViewById(R.id.button_capture), 10);
		return recorder(a);
	}

	@After
	public void tearDown()
	{
		// mCamera is static, so without this reset a camera opened here would still be seen by the
		// next test's activity.
		ReflectionHelpers.setStaticField(CameraActivity.class, "mCamera", null);
		// Also static; ShowVideoActivityTest sets it through the camera dialog.
		CameraActivity.useFrontCamera = false;
	}

	@Test
	public void startsFromLauncher()
	{
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Volume 3 and a muted microphone are set before start, so the asserts can tell that
		// resume raised the volume to max and unmuted, and that pause put both back.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		audio.setMicrophoneMute(true);
		CameraActivity a = start();

		CameraPreview preview = surfaceCreated(a);
		Camera camera = CameraActivity.getDaCamera();
		assertTrue(shadowOf(camera).isPreviewing());
		assertSame(preview.getHolder(), shadowOf(camera).getPreviewDisplay());

		ImageButton record = a.findViewById(R.id.button_capture);
		assertTrue(record.isEnabled());
		// ImageView keeps the last resource id passed to setImageResource in mResource; reading it
		// shows which icon the button has.
		assertEquals(R.drawable.control_record1, (int) ReflectionHelpers.getField(record, "mResource"));
		ProgressBar bar = a.findViewById(R.id.cam_progress_bar);
		assertEquals(0, bar.getProgress());
		assertEquals(15_000, bar.getMax());
		// The progress layer is expected to carry a SRC_IN filter in the colour 0xFF00BBBB, and
		// the bar's max of 15,000 matches the recorder's max duration.
		assertEquals(new PorterDuffColorFilter(0xFF00BBBB, PorterDuff.Mode.SRC_IN),
				((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).getColorFilter());
		ViewGroup row = a.findViewById(R.id.cam_tableRow);
		assertEquals(8, row.getChildCount());
		assertEquals(R.id.cam_but_8, row.getChildAt(7).getId());

		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(audio.isMicrophoneMute());
		controller.pause();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(audio.isMicrophoneMute());
	}

	@Test
	public void startsWithoutCameraAndMakesNoTake()
	{
		CameraActivity a = start();
		surfaceCreated(a);
		assertNull(CameraActivity.getDaCamera());
		assertNull(startTake(a));
	}

	@Test
	public void soundButtonsPlayTheirOwnSample()
	{
		CameraActivity a = start();
		SoundPool pool = ReflectionHelpers.getField(a, "soundPool");
		press(a.findViewById(R.id.cam_but_1), 1);
		// Before the pool reports the sample as loaded, a press plays nothing.
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.snd_powerup_01));

		shadowOf(pool).notifyResourceLoaded(R.raw.snd_powerup_01, true);
		press(a.findViewById(R.id.cam_but_1), 1);
		press(a.findViewById(R.id.cam_but_8), 1);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.snd_powerup_01));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.snd_smash_02));
		// No button that plays this sample was pressed, so it must not have played.
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.snd_saber_07));
	}

	@Test
	@Config(instrumentedPackages = "com.galdevik.vidiot") // so that its System.currentTimeMillis follows the looper's clock
	public void recordButtonStartsATakeInsideTheSoundRow()
	{
		CameraActivity a = startWithCamera();
		ImageButton record = a.findViewById(R.id.button_capture);
		// At x -5 the touch lies left of the button's own bounds, and no recorder is created.
		press(record, -5);
		assertNull(recorder(a));

		press(record, 10);
		MediaRecorder rec = recorder(a);
		ShadowMediaRecorder srec = shadowOf(rec);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, srec.getState());
		assertTrue(srec.getOutputPath().endsWith("DCIM/vidiot/.tmp/hunny_bunny.mp4"));
		assertEquals(15_000, srec.getMaxDuration());
		assertEquals(1280, srec.getVideoWidth());
		assertSame(CameraActivity.getDaCamera(), srec.getCamera());
		// The camera is unlocked and handed to the recorder, which holds it for the take.
		assertFalse(shadowOf(CameraActivity.getDaCamera()).isLocked());
		assertEquals(R.drawable.img__blank, (int) ReflectionHelpers.getField(record, "mResource"));

		// 7,500 ms on the looper clock is half of the 15,000 ms take, and the bar's progress
		// counts those milliseconds.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(7_500));
		assertEquals(7_500, ((ProgressBar) a.findViewById(R.id.cam_progress_bar)).getProgress());
		press(record, 10);
		// A second press during a take keeps the same recorder instead of starting another.
		assertSame(rec, recorder(a));
	}

	/**
	 * This shadow replaces MediaRecorder.start with one that always throws, to test the failure
	 * path.
	 */
	@Implements(MediaRecorder.class)
	public static class FailingRecorder extends ShadowMediaRecorder
	{
		@Implementation
		protected void start()
		{
			throw new IllegalStateException("start failed");
		}
	}

	@Test
	@Config(shadows = FailingRecorder.class)
	public void failedStartReleasesTheRecorder()
	{
		CameraActivity a = startWithCamera();
		ImageButton record = a.findViewById(R.id.button_capture);
		press(record, 10);
		assertEquals("Sorry can't record :-(", ShadowToast.getTextOfLatestToast());
		assertNull(recorder(a));
		// After the failed start, the button shows the record icon again.
		assertEquals(R.drawable.control_record1, (int) ReflectionHelpers.getField(record, "mResource"));
	}

	@Test
	public void maxDurationEndsTheTakeAndOpensPlayback()
	{
		CameraActivity a = startWithCamera();
		MediaRecorder rec = startTake(a);
		Camera camera = CameraActivity.getDaCamera();
		// The info listener is called by hand with the max-duration code, as if the recorder had
		// reached its limit.
		shadowOf(rec).getInfoListener().onInfo(rec, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);

		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(rec).getState());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(CameraActivity.getDaCamera());
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowVideoActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(Globs.getTmpFnam(), show.getStringExtra(Globs.VID_FILE_KEY));
		View preview = ((FrameLayout) a.findViewById(R.id.camera_preview)).getChildAt(0);
		// Entries 2 and 3 of the rect are the preview's width and height, which ShowVideoActivity
		// uses to size its video.
		int[] rect = show.getIntArrayExtra(Globs.VID_RECT_KEY);
		assertEquals(preview.getWidth(), rect[2]);
		assertEquals(preview.getHeight(), rect[3]);

		// Back from playback, the camera screen takes a camera again.
		controller.pause().resume();
		assertTrue(shadowOf(CameraActivity.getDaCamera()).isPreviewing());
	}

	@Test
	public void otherInfoOnlyStopsTheTake()
	{
		CameraActivity a = startWithCamera();
		MediaRecorder rec = startTake(a);
		// Any code other than max duration, here max file size, releases the recorder but keeps
		// the camera and opens no playback.
		shadowOf(rec).getInfoListener().onInfo(rec, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(rec).getState());
		assertFalse(shadowOf(CameraActivity.getDaCamera()).isReleased());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void buyOpensTheShop()
	{
		CameraActivity a = start();
		View record = a.findViewById(R.id.button_capture);
		((ViewGroup) record.getParent()).getChildAt(1).performClick();
		// The Buy button sits right after the record button in the same parent, at index 1.
		assertEquals("Buy a T-shirt!", ShadowToast.getTextOfLatestToast());
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("www.shop.example", shop.getData().getHost());
	}

	@Test
	public void screenOffFinishesAndPauseGivesBackTheCamera()
	{
		CameraActivity a = startWithCamera();
		MediaRecorder rec = startTake(a);
		Camera camera = CameraActivity.getDaCamera();
		// The broadcast is delivered only when the main looper idles, so the idle() call is needed
		// before the check.
		a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());

		// Finishing alone doesn't release anything; the recorder and the camera are given back
		// only at pause.
		controller.pause();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(rec).getState());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(CameraActivity.getDaCamera());
	}
}
