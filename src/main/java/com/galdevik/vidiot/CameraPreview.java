package com.galdevik.vidiot;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera preview that CameraActivity adds to camera_preview. It shows the camera that
 * CameraActivity.getDaCamera() hands out, and does nothing while there is none.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	private boolean hasSurface = false;

	public CameraPreview(Context context)
	{
		super(context);
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Shows the open camera on this view's surface, once the surface exists.
	 */
	public void setCamera()
	{
		Camera camera = CameraActivity.getDaCamera();
		if(camera == null || !hasSurface)
			return;
		try
		{
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
		}
		catch(Exception e)
		{
			Log.w(CameraActivity.TAG, "Can't start preview " + e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		hasSurface = true;
		setCamera();
	}

	/**
	 * The preview must be stopped before the surface is resized, then started again.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		Camera camera = CameraActivity.getDaCamera();
		if(camera == null)
			return;
		try
		{
			camera.stopPreview();
		}
		catch(Exception e)
		{
			;
		}
		setCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		hasSurface = false;
	}
}
