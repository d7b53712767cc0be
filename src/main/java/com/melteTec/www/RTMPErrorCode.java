/*
 * Native RTMP error codes and their translation into public PublisherErrorCode values. General
 * failures are small negatives, while RTMP protocol failures start at -1000 and count down.
 */
package com.melteTec.www;

class RTMPErrorCode {
	/**
	 * Numbering differs from PublisherErrorCode (here -2 means NEW_FAIL, there it is -13), so a
	 * raw native value must pass through getErrorCode before reaching public callers.
	 */
	static final int ERROR_COMMON 					  	= -1;
	static final int ERROR_NEW_FAIL 					= -2;
	static final int ERROR_START_THREAD_FAIL 		  	= -3;
	static final int ERROR_RTMP_CREATE_FAIL 			= -1000;
	static final int ERROR_RTMP_HANDSHAKE_FAIL 		  	= -1001;
	static final int ERROR_RTMP_CONNECT_APP_FAIL 	  	= -1002;
	static final int ERROR_RTMP_PUBLISH_STREAM_FAIL	  	= -1003;
	static final int ERROR_RTMP_PLAY_STREAM_FAIL 	  	= -1004;
	static final int ERROR_RTMP_SEND_AUDIO_FAIL 	  	= -1005;
	static final int ERROR_RTMP_SEND_VIDEO_FAIL 	  	= -1006;
	static final int ERROR_RTMP_ALREADY_PUBLISH		  	= -1007;
	
	      
	/**
	 * Turns a native code into its public PublisherErrorCode. ERROR_COMMON and any code not listed
	 * fall through to the final return, which is the public PublisherErrorCode.ERROR_RTMP_PUBLISH_STREAM_FAIL.
	 */
	static int getErrorCode(int errno) {
		// Example traces: -1007 returns -23, -1000 returns -15, and -3 returns -14.
		switch (errno) {
			case ERROR_RTMP_ALREADY_PUBLISH: 		return PublisherErrorCode.ERROR_RTMP_ALREADY_PUBLISH;
			case ERROR_RTMP_SEND_VIDEO_FAIL: 		return PublisherErrorCode.ERROR_RTMP_SEND_VIDEO_FAIL;
			case ERROR_RTMP_SEND_AUDIO_FAIL: 		return PublisherErrorCode.ERROR_RTMP_SEND_AUDIO_FAIL;
			case ERROR_RTMP_PLAY_STREAM_FAIL: 		return PublisherErrorCode.ERROR_RTMP_PLAY_STREAM_FAIL;
			case ERROR_RTMP_PUBLISH_STREAM_FAIL: 	return PublisherErrorCode.ERROR_RTMP_PUBLISH_STREAM_FAIL;
			case ERROR_RTMP_CONNECT_APP_FAIL: 		return PublisherErrorCode.ERROR_RTMP_CONNECT_APP_FAIL;
			case ERROR_RTMP_HANDSHAKE_FAIL: 		return PublisherErrorCode.ERROR_RTMP_HANDSHAKE_FAIL;
			case ERROR_RTMP_CREATE_FAIL: 			return PublisherErrorCode.ERROR_RTMP_CREATE_FAIL;
			case ERROR_START_THREAD_FAIL: 			return PublisherErrorCode.ERROR_START_THREAD_FAIL;
			case ERROR_NEW_FAIL: 					return PublisherErrorCode.ERROR_NEW_FAIL;
			default: { 
			} 
		} 
		// Because the catch-all is a publish-stream failure, a caller cannot tell an unlisted
		// native code from a real -1003 once it has been mapped.
		return PublisherErrorCode.ERROR_RTMP_PUBLISH_STREAM_FAIL; 
	}
}
