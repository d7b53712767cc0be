/*
 * Public error codes for the publisher and player. Configuration and runtime failures are
 * negatives from -1 to -25, and server-reported stream states are ERROR_BASE offsets from 10001 to
 * 10006, so the sign alone separates the two groups.
 */
package com.melteTec.www;

public class PublisherErrorCode {
	public static final int ERROR_BASE 								= 10000;

	/**配置错误 */
	public static final int ERROR_INVALID_PARAM 					= -1;
	public static final int ERROR_INVALID_OPERATION 				= -2;
	public static final int ERROR_PUBLISH_OPEN_RTMP_FAIL 			= -3;
	public static final int ERROR_PUBLISH_OPEN_IN_WRONG_STATE 		= -4;
	public static final int ERROR_OPERATE_IN_INVALID_STATE 			= -5;
	public static final int ERROR_NOT_SUPPORT_FLASH_LIGHT 			= -6;
	public static final int ERROR_PLAYER_OPEN_IN_WRONG_STATE 		= -7;
	public static final int ERROR_PLAYER_OPEN_RTMP_FAIL 			= -8;
	public static final int ERROR_PLAYER_PAUSE_IN_WRONG_STATE		= -9;
	public static final int ERROR_PLAYER_RESUME_IN_WRONG_STATE		= -10;
	public static final int ERROR_PLAYER_RESUME_ERROR 				= -11;
	public static final int ERROR_PLAYER_CLOSE_IN_WRONG_STATE		= -12;
	/**
	 * -13 and -14 are the public targets of RTMPErrorCode's -2 and -3.
	 */
	public static final int ERROR_NEW_FAIL 							= -13;
	public static final int ERROR_START_THREAD_FAIL 				= -14;
	/**
	 * -15 through -21 and -23 are the targets that RTMPErrorCode.getErrorCode maps the native
	 * -1000 through -1007 onto. For example, native -1001 becomes -16 and native -1007 becomes
	 * -23.
	 */
	public static final int ERROR_RTMP_CREATE_FAIL 					= -15;
	public static final int ERROR_RTMP_HANDSHAKE_FAIL 				= -16;
	public static final int ERROR_RTMP_CONNECT_APP_FAIL 			= -17;   // 连接服务器失败
	public static final int ERROR_RTMP_PUBLISH_STREAM_FAIL 			= -18;
	public static final int ERROR_RTMP_PLAY_STREAM_FAIL 			= -19;
	public static final int ERROR_RTMP_SEND_AUDIO_FAIL				= -20;
	public static final int ERROR_RTMP_SEND_VIDEO_FAIL				= -21;
	public static final int ERROR_RTMP_PUBLISH_STREAM_TIMEOUT_FAIL	= -22;
	public static final int ERROR_RTMP_ALREADY_PUBLISH 				= -23;
	public static final int ERROR_START_AUDIO_FAIL 					= -24;
	public static final int ERROR_START_VIDEO_FAIL 					= -25;

	
	
	/**服务器返回错误*/
	public static final int ERROR_STREAM_NOT_ONLINE    				= ERROR_BASE + 1;
	/**
	 * ERROR_BASE is 10000, so this group runs from 10001 through 10006.
	 */
	public static final int ERROR_DRY_STREAM 						= ERROR_BASE + 2;
	public static final int ERROR_STREAM_EOF 						= ERROR_BASE + 3;
	public static final int ERROR_STREAM_PAUSE 						= ERROR_BASE + 4;
	public static final int ERROR_CLIENT_DISCONNECT_EOF				= ERROR_BASE + 5;
	public static final int ERROR_STREAM_STOP 						= ERROR_BASE + 6;

}
