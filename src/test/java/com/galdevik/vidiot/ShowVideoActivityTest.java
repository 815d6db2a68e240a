/*
 * Robolectric tests of ShowVideoActivity, each opened with the intent that a take ends with. That
 * intent carries a small file written at the take's temporary path, the file's URI as data, its
 * path under VID_FILE_KEY and, optionally, the preview bounds. Every MediaPlayer source is given a
 * 1,000 ms duration, and each player created is collected, so tests can let a clip finish and can
 * find the beep player. Buttons are clicked directly or by index in the button row, and the static
 * camera state that the camera dialog sets is cleared after each test.
 */
package com.galdevik.vidiot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The playback screen's jobs, with ShowVideoActivity opened by the intent that a take ends with. */
@RunWith(RobolectricTestRunner.class)
public class ShowVideoActivityTest
{
	/**
	 * These bytes are not a real video; the clip is only compared byte for byte with its shared
	 * copy.
	 */
	static final byte[] CLIP = "a recorded clip".getBytes();
	/**
	 * This list gathers every player the activity creates, including the one for the button beep.
	 */
	final List<ShadowMediaPlayer> players = new ArrayList<>();
	ActivityController<ShowVideoActivity> controller;
	File clip;

	@Before
	public void setUp()
	{
		// MediaInfo takes a duration of 1,000 ms and a preparation delay of 0, so playback ends
		// one second after it starts.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1_000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void tearDown()
	{
		ReflectionHelpers.setStaticField(CameraActivity.class, "mCamera", null);
		CameraActivity.useFrontCamera = false;
	}

	/** The intent of CameraActivity.startVidActivity, on a clip at the take's path. */
	ShowVideoActivity show(int[] rect) throws Exception
	{
		// The folders must exist before the clip can be written at the temporary path.
		Globs.mkDirs();
		clip = new File(Globs.getTmpFnam());
		Files.write(clip.toPath(), CLIP);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowVideoActivity.class)
				.setData(Uri.fromFile(clip)).putExtra(Globs.VID_FILE_KEY, clip.getPath());
		// With a null rect the extra is left out, which is the case
		// withoutBoundsTheClipFillsTheFrame checks.
		if (rect != null)
			intent.putExtra(Globs.VID_RECT_KEY, rect);
		controller = Robolectric.buildActivity(ShowVideoActivity.class, intent).setup();
		return controller.get();
	}

	static SurfaceView surface(ShowVideoActivity a)
	{
		return (SurfaceView) ((FrameLayout) a.findViewById(R.id.vid_surf_view_lay)).getChildAt(0);
	}

	/** Clicks the n-th button of the playback screen's row (2 Delete, 4 Buy, 5 camera). */
	static void clickButton(ShowVideoActivity a, int n)
	{
		((ViewGroup) a.findViewById(R.id.vid_tableRow)).getChildAt(n).performClick();
	}

	/**
	 * This is true once any player built from gui_beep has been started.
	 */
	boolean beeped()
	{
		for (ShadowMediaPlayer p : players)
			if (p.getSourceResId() == R.raw.gui_beep && p.getState() == ShadowMediaPlayer.State.STARTED)
				return true;
		return false;
	}

	@Test
	public void clipPlaysOnceTheSurfaceExistsAndReplays() throws Exception
	{
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		// The surface takes its size from entries 2 and 3 of this rect: width 200 and height 100.
		ShowVideoActivity a = show(new int[] { 0, 0, 200, 100 });
		SurfaceView sv = surface(a);
		assertEquals(200, sv.getLayoutParams().width);
		assertEquals(100, sv.getLayoutParams().height);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		MediaPlayer mp = ReflectionHelpers.getField(a, "mp");
		// Playback waits for the surface, so the player is idle until the callbacks below run.
		assertFalse(mp.isPlaying());

		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(sv.getHolder());
		assertTrue(mp.isPlaying());
		assertEquals(DataSource.toDataSource(a, Uri.fromFile(clip)), shadowOf(mp).getDataSource());

		// Two seconds pass the one-second duration set in setUp, so the clip has ended and the
		// Play button must restart it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(mp.isPlaying());
		a.findViewById(R.id.but_play).performClick();
		assertTrue(mp.isPlaying());

		controller.pause();
		// Pause puts back the volume of 3 that was set before the activity raised it.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void withoutBoundsTheClipFillsTheFrame() throws Exception
	{
		ShowVideoActivity a = show(null);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface(a).getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface(a).getLayoutParams().height);
	}

	@Test
	public void shareCopiesTheClipThenSharesItsUri() throws Exception
	{
		ShowVideoActivity a = show(null);
		a.findViewById(R.id.vid_button_share).performClick();
		assertTrue(beeped());
		// The copy is expected two folders above the clip, named Vidiot_ with eight digits, an
		// underscore, six digits and .mp4; exactly one must exist.
		File[] copies = clip.getParentFile().getParentFile().listFiles((dir, name) -> name.matches("Vidiot_\\d{8}_\\d{6}\\.mp4"));
		assertEquals(1, copies.length);
		assertArrayEquals(CLIP, Files.readAllBytes(copies[0].toPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copies[0].getPath()));

		// The URI that the media scanner reports for the copy.
		Uri uri = Uri.parse("content://media/external/video/media/7");
		// Once uriShare is set, the next click sends the chooser instead of copying again.
		ReflectionHelpers.setField(a, "uriShare", uri);
		a.findViewById(R.id.vid_button_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/mp4", send.getType());
		assertEquals("Vidiot microvid", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Look at my"));
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareOfAMissingClipFails() throws Exception
	{
		ShowVideoActivity a = show(null);
		// With the source gone, the copy fails, so nothing is scanned and no chooser opens.
		clip.delete();
		a.findViewById(R.id.vid_button_share).performClick();
		assertEquals("Copy FAILED", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void backAndDeleteCloseTheScreen() throws Exception
	{
		ShowVideoActivity a = show(null);
		a.findViewById(R.id.vid_button_back).performClick();
		assertTrue(beeped());
		assertTrue(a.isFinishing());

		ShowVideoActivity b = show(null);
		clickButton(b, 2);
		assertTrue(b.isFinishing());
	}

	@Test
	public void oneCameraLeavesNothingToChoose() throws Exception
	{
		CameraActivityTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		ShowVideoActivity a = show(null);
		clickButton(a, 5);
		// With a single camera, a toast replaces the dialog.
		assertEquals("You only have one camera", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void chosenCameraOpensForTheNextTake() throws Exception
	{
		CameraActivityTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		CameraActivityTest.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		ShowVideoActivity a = show(null);
		clickButton(a, 5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Pick a Camera", shadowOf(dialog).getTitle());
		assertEquals("Facing Back", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// The negative button picks camera 1, the front one; a fresh CameraActivity, started and
		// paused, shows which camera id it opened.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pause releases the camera that this activity opened, so it holds no camera after this
		// line.
		Robolectric.buildActivity(CameraActivity.class).setup().pause();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		clickButton(a, 5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(CameraActivity.class).setup().pause();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void buyOpensTheShop() throws Exception
	{
		ShowVideoActivity a = show(null);
		clickButton(a, 4);
		assertEquals("Buy", ShadowToast.getTextOfLatestToast());
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("www.games.example", shop.getData().getHost());
	}

	@Test
	public void screenOffFinishes() throws Exception
	{
		ShowVideoActivity a = show(null);
		a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// After destroy, no receiver is left registered, so the screen-off receiver is
		// unregistered on the way down.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}
}
