/*
 * Static helpers shared by the package. They probe the device's MediaCodec list for a usable
 * YUV420 color format, load JNI libraries at most once, and dump the current GL framebuffer to a
 * PNG or to a raw RGBA file. They also check the SDK level and CPU ABI through a reflective
 * system-property read. The codec probes and the ABI check are separate queries. The raw RGBA dump
 * keeps its file, stream and buffer in static fields across calls, so it acts as an append-only
 * recorder.
 */
package com.melteTec.www;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
class Utils {
	/**
	 * The melteTec constructor passes this name to loadLibrary.
	 */
	static final String jniLibraryName = "melteTec";
	static final String RecorderDrawerKey = "videoclip";
	static final String LiveDrawerKey = "living";
    private static final String TAG = "melteTecUtils";
    /**
     * Encoders qualify only with planar YUV420, while decoders also accept semi-planar;
     * colorSupportedType does the matching.
     */
    private static final int[] encoderSupportedTypes = {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar};
    private static final int[] decoderSupportedTypes = {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar};
    /**
     * Holds only names that loaded without error, so a name that failed is tried again on a later
     * call.
     */
    private static List<String> mLoadedLibraries = new ArrayList<String>();
    private static File file = null;
    private static FileOutputStream mFops = null;
    private static ByteBuffer mBuffer = null;

    /**
     * Scans every codec, skips encoders, and returns true at the first video MIME type whose
     * capabilities list a format from decoderSupportedTypes. For example, a decoder for video/avc
     * that lists COLOR_FormatYUV420SemiPlanar ends the scan with true. Returns false when no
     * decoder matches or the list is empty.
     */
    static boolean canUseMediaCodec4Decoder() {
        MediaCodecInfo mediaCodecInfo = null;
        boolean supported = false;

        int num = MediaCodecList.getCodecCount();
        for(int i = 0; i < num; i++){
            mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            if(mediaCodecInfo.isEncoder()){
                continue;
            }

            String[] types = mediaCodecInfo.getSupportedTypes();
            for(int j = 0; j < types.length; j++) {
                String type = types[j];
                if(type.indexOf("video/") != -1){
                    MediaCodecInfo.CodecCapabilities cc = mediaCodecInfo.getCapabilitiesForType(type);

                    int colorSize = cc.colorFormats.length;
                    for(int k = 0; k < colorSize; k++){
                        int colorFormat = cc.colorFormats[k];
                        if (colorSupportedType(colorFormat, decoderSupportedTypes)) {
                            supported = true;
                            Log.d(TAG, "isSupportedMediaCodec(dec) colorFormat = " + colorFormat + "supported = " +
                                    supported);
                            return supported;
                        }
                    }
                }
            }
        }

        return supported;
    }

    /**
     * Same scan as the decoder probe but over encoders only, and it matches just
     * COLOR_FormatYUV420Planar.
     */
    static boolean canUseMediaCodec4Encoder() {
        MediaCodecInfo mediaCodecInfo = null;
        boolean supported = false;

        int num = MediaCodecList.getCodecCount();
        for(int i = 0; i < num; i++){
            mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            if(!mediaCodecInfo.isEncoder()){
                continue;
            }
            String[] types = mediaCodecInfo.getSupportedTypes();
            for(int j = 0; j < types.length; j++) {
                String type = types[j];
                if(type.indexOf("video/") != -1){
                    MediaCodecInfo.CodecCapabilities cc = mediaCodecInfo.getCapabilitiesForType(type);

                    int colorSize = cc.colorFormats.length;
                    for(int k = 0; k < colorSize; k++){
                        int colorFormat = cc.colorFormats[k];
                        if (colorSupportedType(colorFormat, encoderSupportedTypes)) {
                            supported = true;
                            Log.d(TAG, "isSupportedMediaCodec(enc) colorFormat = " + colorFormat + "supported = " +
                                    supported);
                            return supported;
                        }
                    }
                }
            }
        }

        return supported;
    }

    /**
     * Loads each name once per process through this helper. An UnsatisfiedLinkError is logged and
     * swallowed, not thrown.
     */
    static void loadLibrary(String name) {
        if(!mLoadedLibraries.contains(name)) {
            try {
                java.lang.System.loadLibrary(name);
                mLoadedLibraries.add(name);
            } catch (java.lang.UnsatisfiedLinkError e) {
                Log.e(TAG, "Utils||loadLibrary|load library " + name + " failed");
            }
        }
    }

    /**
     * Reads width by height RGBA pixels from the framebuffer bound in the calling thread's current
     * GL context, so it must run on the GL thread after rendering. Each int carries one pixel's
     * four bytes, the same layout ARGB_8888 uses, so copyPixelsFromBuffer takes them as they are.
     * A 480 by 480 read fills 230,400 ints.
     */
    static void texture2Bitmap(int width, int height, String path){
        IntBuffer intBuffer = IntBuffer.allocate(width * height);

        GLES20.glReadPixels(0,0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
        intBuffer.position(0);

        // 创建临时位图
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(intBuffer);


        File f = new  File(path);
        FileOutputStream fOut = null;
        try  {
            fOut = new  FileOutputStream(f);
            // PNG is lossless, so Bitmap.compress ignores the quality value of 70.
            bmp.compress(Bitmap.CompressFormat.PNG, 70 , fOut);
            try  {
                fOut.flush();
                fOut.close();
            } catch  (IOException e) {
                e.printStackTrace();
            }
        } catch  (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one raw RGBA frame per call to a single file. The file, stream and buffer all come
     * from the first call, so later path, width or height values are not used. A 640 by 480 frame
     * writes 1,228,800 bytes each time.
     */
    static  void texture2RGBA(int width, int height, String path) {
        if (null == file) {
            file = new File(path);
        }
        if(mFops == null){
            try {
                mFops = new FileOutputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(null == mBuffer){
            mBuffer = ByteBuffer.allocate(width * height * 4);
        }
        GLES20.glReadPixels(0,0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mBuffer);
        // With the position at 0, remaining() below spans all width*height*4 bytes.
        mBuffer.position(0);
        if(mFops != null){
            try {
                mFops.write(mBuffer.array(), 0 , mBuffer.remaining());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only above JELLY_BEAN_MR2 (API 18) and when the primary ABI does not contain x86.
     */
    static boolean isSupportFacepp(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && !ifCPUisX86()) {
            return true;
        }
        return false;
    }

    private static boolean ifCPUisX86(){
        // When the property can't be read the default "arm" is used, which counts as non-x86. The
        // contains test also matches x86_64.
        String cpuAbi = getSystemProperty("ro.product.cpu.abi", "arm");
        if(cpuAbi.contains("x86")){
            return true;
        }
        return false;
    }

    /**
     * android.os.SystemProperties is a hidden platform class, so its static get(key, default) is
     * reached by reflection. Any failure is logged and defaultValue is returned.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String)(get.invoke(c, key, defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("XXXX", "key = " + key + ", error = " + e.getMessage());
        }
        Log.d("XXXX", "key = " + value);
        return value;
    }

    /**
     * Linear membership test of colorFormat in supportedTypes.
     */
    private static boolean colorSupportedType(int colorFormat, final int[] supportedTypes) {
        for(int i = 0; i < supportedTypes.length; i++){
            if(colorFormat == supportedTypes[i]){
                return true;
            }
        }
        return false;
    }
}
