/*
 * Holds shared constants and the storage paths that mkDirs computes, so getTmpFnam and
 * mkUniqueVidFnam depend on mkDirs having run first. mkDirs creates a vidiot folder under the
 * public DCIM directory and a hidden .tmp folder inside it, logging rather than failing if
 * creation does not succeed, then fixes the temporary video path there.
 */
package com.galdevik.vidiot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Globs
{
	public static final String PREF_FILE_NAME = "prefs";
	public static final String PREF_IS_KID = "isKid";
	public static final String VID_RECT_KEY = "VID_RECT_KEY";
	public static final String VID_FILE_KEY = "VID_FILE_KEY";
	private static final String	VID_DIR     = "vidiot";
	private static final String	VID_DIR_TMP = ".tmp";
	static final String      MIME_TYPE = "video/mp4";
	static final String      FILE_TYPE = "mp4";
	/**
	 * Maximum clip length in milliseconds, also the progress bar's maximum.
	 */
	static final int		RECORD_MAX_TIME = 15_000;
	/**
	 * Ends with a separator once mkDirs sets it.
	 */
	protected static String vidDir;
	protected static String tmpFnam;
	private static final String TAG = "VSTAR-Globs";

	public static final String getTmpFnam()
	{
		return(tmpFnam);
	}
	
	public static final String mkUniqueVidFnam()
	{
		String fnam = null;
	    // Unique only to the second: two calls within one second yield the same path.
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	    File tmpfil = new File(vidDir + File.separator + "Vidiot_" + timeStamp + "."  + Globs.FILE_TYPE);
	    fnam = tmpfil.toString();
		return(fnam);
	}

	static void mkDirs()
	{
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), Globs.VID_DIR);
	    if (! mediaStorageDir.exists())
	    {
	        if (! mediaStorageDir.mkdirs())
	        	Log.w(TAG, "failed to create directory " + mediaStorageDir);
	    }
	    vidDir = mediaStorageDir.getPath() + File.separator;
	    File tmpDir = new File(vidDir, VID_DIR_TMP);
	    if (! tmpDir.exists())
	    {
	        if (! tmpDir.mkdirs())
	        	Log.w(TAG, "failed to create directory " + tmpDir);
	    }
	    // One fixed temporary name, so each recording overwrites the last.
	    tmpFnam = tmpDir.getPath() + File.separator + "hunny_bunny." + FILE_TYPE;
	}

	public static void buy(Context c, String url)
	{
		c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
