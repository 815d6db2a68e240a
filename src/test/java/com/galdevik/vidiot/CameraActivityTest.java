package com.galdevik.vidiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The camera screen's jobs, with CameraActivity started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest
{
	ActivityController<CameraActivity> controller;

	static void addCamera(int id, int facing)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	CameraActivity start()
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(CameraActivity.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(CameraActivity.class, launch).setup();
		return controller.get();
	}

	static CameraPreview surfaceCreated(CameraActivity a)
	{
		CameraPreview preview = (CameraPreview) ((FrameLayout) a.findViewById(R.id.camera_preview)).getChildAt(0);
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(preview.getHolder());
		return preview;
	}

	@After
	public void tearDown()
	{
		ReflectionHelpers.setStaticField(CameraActivity.class, "mCamera", null);
		CameraActivity.useFrontCamera = false;
	}

	@Test
	public void startsFromLauncher()
	{
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		audio.setMicrophoneMute(true);
		CameraActivity a = start();

		CameraPreview preview = surfaceCreated(a);
		Camera camera = CameraActivity.getDaCamera();
		assertTrue(shadowOf(camera).isPreviewing());
		assertSame(preview.getHolder(), shadowOf(camera).getPreviewDisplay());

		ImageButton record = a.findViewById(R.id.button_capture);
		assertTrue(record.isEnabled());
		assertEquals(R.drawable.control_record1, (int) ReflectionHelpers.getField(record, "mResource"));
		ProgressBar bar = a.findViewById(R.id.cam_progress_bar);
		assertEquals(0, bar.getProgress());
		assertEquals(15_000, bar.getMax());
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
	public void startsWithoutCamera()
	{
		CameraActivity a = start();
		surfaceCreated(a);
		assertEquals(null, CameraActivity.getDaCamera());
		assertNotNull(a.findViewById(R.id.button_capture));
	}
}
