/*
 * Loads the melteTec native library and exposes its native mp3Cut function.
 */
package com.melteTec.www;

public class MagicMediaUtils {
    static {
    	// native library libanyTv.so
        System.loadLibrary("melteTec");
    }

    public static native boolean mp3Cut(String src,String dst,int start,int end);
}
