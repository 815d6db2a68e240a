/*
 * Maps six button ids to raw sound resources; getSounds returns them in SparseArray order, which
 * is ascending key order rather than insertion order.
 */
package com.galdevik.vidiot;

import android.util.SparseArray;

class Media 
{
	static final SparseArray<Integer> sounds = new SparseArray<Integer>();

	static
	{
		sounds.put(R.id.cam_but_2, R.raw.snd_saber_07);
		sounds.put(R.id.cam_but_3, R.raw.snd_ofortuna);
		sounds.put(R.id.cam_but_4, R.raw.snd_cheer);
		sounds.put(R.id.cam_but_5, R.raw.snd_fart_02);
		sounds.put(R.id.cam_but_6, R.raw.snd_teenagegood_03);
		sounds.put(R.id.cam_but_7, R.raw.snd_morning_01);
	}

	static int getSoundID(int butid)
	{
		// An unknown id unboxes null and throws NullPointerException.
		return(sounds.get(butid));
	}
	
	static
	int [] getSounds()
	{
		int [] ret = new int[sounds.size()];
		for(int i = 0; i < sounds.size(); i++)
		{
			ret[i] = sounds.valueAt(i);
		}
		return(ret);
	}
}
