/*
 * Opens a media file with MediaExtractor, selects its first video track and creates, configures
 * and starts a MediaCodec decoder for that track's MIME type, asking for YUV420 semi-planar output
 * when the codec lists that format. SetDataSource must run first: it fills the size and duration
 * fields, keeps the configured format in mFormat, and sets the two flags that StartSourcing and
 * StopSourcing check before configuring or stopping the decoder again. DestroyDataSource releases
 * the decoder and the extractor.
 */
package com.melteTec.www;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;

public class MagicDecoder {
	private MediaCodec mDecoder;
	private MediaExtractor mExtractor;
	private boolean eosReceived;   	
	/**
	 * Requested output color layout; it is applied only when the codec's capabilities list it,
	 * otherwise the codec keeps its own default.
	 */
	private final int decodeColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	private long m_duration;
	private int m_width,m_height;
	private int m_rotation;
	private float m_frameRate;
	private boolean m_WithVideoTrack;
	private boolean mStarted;
	/**
	 * Format the decoder was configured with, kept so StartSourcing can configure the same decoder
	 * again after StopSourcing.
	 */
	private MediaFormat mFormat;
	private static final String TAG = "VideoDecoder";
    private static final String VIDEO = "video/";
	public MagicDecoder(){
	}
	
	/**
	 * Returns true on success, but it never returns false: a file without a video track or an
	 * IOException ends in a RuntimeException. Both flags are cleared first, so a failed call
	 * leaves m_WithVideoTrack false and the start/stop methods do nothing.
	 */
	public boolean SetDataSource(String path){
		eosReceived = false;
		m_WithVideoTrack = false;
		try {		
				mExtractor = new MediaExtractor();
				mExtractor.setDataSource(path);
				int trackIndex = selectTrack(mExtractor);
				if (trackIndex <0) {
					throw new RuntimeException("No video track found in " + path);
				}
				mExtractor.selectTrack(trackIndex);
				
				// Create decoder from output format
	            MediaFormat format = mExtractor.getTrackFormat(trackIndex);
	            // KEY_DURATION is in microseconds, so dividing by 1000 stores milliseconds; for
	            // example, 5,000,000 us becomes 5000.
	            m_duration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
	            m_width = format.getInteger(MediaFormat.KEY_WIDTH);
	            m_height = format.getInteger(MediaFormat.KEY_HEIGHT);
	            
	            String mime = format.getString(MediaFormat.KEY_MIME);
	            mDecoder = MediaCodec.createDecoderByType(mime);
	            showSupportedColorFormat(mDecoder.getCodecInfo().getCapabilitiesForType(mime));
	            if (isColorFormatSupported(decodeColorFormat,mDecoder.getCodecInfo().getCapabilitiesForType(mime))) {
	                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, decodeColorFormat);
	                Log.i(TAG, "set decode color format to type " + decodeColorFormat);
	            } else {
	                Log.i(TAG, "unable to set decode color format, color format type " + decodeColorFormat + " not supported");
	            }
	            // No output surface, no crypto and flags 0 configure a decoder whose output comes
	            // back in ByteBuffers.
	            mDecoder.configure(format, null, null, 0);	            
	            mDecoder.start();				
		        mStarted = true;
		        mFormat = format;
		        m_WithVideoTrack = true;	            
		        return true;

			} catch (IOException ioe) {
				throw new RuntimeException("failed init decoder", ioe);
			}
	}

    /**
     * Prints the numeric color format constants the codec reports to standard output, separated by
     * tabs; nothing else reads the result.
     */
    private void showSupportedColorFormat(MediaCodecInfo.CodecCapabilities caps) {
        System.out.print("supported color format: ");
        for (int c : caps.colorFormats) {
            System.out.print(c + "\t");
        }
        System.out.println();
    }

    /**
     * A linear scan that returns true on the first match and false for an empty list.
     */
    private boolean isColorFormatSupported(int colorFormat, MediaCodecInfo.CodecCapabilities caps) {
        for (int c : caps.colorFormats) {
            if (c == colorFormat) {
                return true;
            }
        }
        return false;
    }

	public boolean CloseDataSource(){
		return false;
	}
	
	public boolean StartSourcing(){
		 // Does nothing before a successful SetDataSource or while the decoder is already running,
		 // because configure is only valid on a stopped codec.
		 if (m_WithVideoTrack && !mStarted) {  
			 mDecoder.configure(mFormat, null, null, 0);
			 mDecoder.start();		    
			 mStarted = true;
		 }
		 return false;
	}
	
	public boolean ReStartSourcing(){
		return false;
	}
	
	public boolean StopSourcing(){
		 // The started flag is cleared so a second call does not stop the decoder again;
		 // StartSourcing then configures and starts it again.
		 if (m_WithVideoTrack && mStarted) {  
			 mDecoder.stop();
			 mStarted = false;
		 }
		return true;
	}
	
	/**
	 * Needs a prior SetDataSource, because mDecoder is used here without a null check; clearing
	 * mExtractor makes a second call skip the extractor.
	 */
	public boolean DestroyDataSource(){
		mDecoder.release();
		if (mExtractor != null) {
			mExtractor.release();
			mExtractor = null;
		}
		return true;
	}
    /***
     * Selects the video track, if any.
     *
     * @return the track index, or -1 if no video track is found.
     */
    private static int selectTrack(MediaExtractor extractor) {
        // Select the first video track we find, ignore the rest.
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                Log.d(TAG, "Extractor selected track " + i + " (" + mime + "): " + format);
                return i;
            }
        }
        return -1;
    }	
}
