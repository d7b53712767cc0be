/*
 * Declares native audio-speed entry points in the melteTec library, which the static initializer
 * loads through Utils.loadLibrary before any native method can run. createSoundTouch returns a
 * long handle that every other method takes first.
 */
package com.melteTec.www;

class SoundTouch{
	static {
	      Utils.loadLibrary("melteTec");
	}
	native long createSoundTouch();
	native void deleteSoundTouch(long handler);
	native void release(long handler);
	native void reset(long handler);
	native int init(long handler,int rate,int channel);
	native void putSamples(long handler,byte[] samples,int length);
	native byte[] getSamples(long handler);
	native int setSpeed(long handler,float speed);
	
}
