/*
 * Defines notification codes built by OR-ing a category base with a small index. Common network
 * events sit at 256 plus an index, and publish events sit at 512 plus an index. Disconnect and
 * reconnect-success are plain values that ride with a notification rather than being event codes
 * themselves.
 */
package com.melteTec.www;

/** 
 * @brief 定义通知消息类型
 */
public class PublishMessage {

	/**
	 * EVENT_BASE | EVENT_COMMON | EVENT_PUBLISH_BASE notify的用户自定义消息参数
	 * 0 | 0 | 512 | xxxx(用户自定义参数)
	 * 
	 */

	/** EVENT_PUBLISH_ERROR EVENT_START_PUBLISH_RESULT EVENT_STOP_PUBLISH_RESULT 通知的消息 */
	public final static int PUBLISH_DISCONNECT 					= 0;
	public final static int PUBLISH_RECONNECT_SUCCESS 			= 1;			
	
	static final int  	    EVENT_BASE 							= 0;
	static final int 		EVENT_COMMON 						= 256;
	/**
	 * EVENT_BASE is 0, so this is 256 | 1 = 257, and the next code is 258.
	 */
	public final static int EVENT_NETWORK_WEAK 					= EVENT_BASE	    | EVENT_COMMON |   1;
	public final static int EVENT_NETWORK_NORMAL 				= EVENT_BASE	    | EVENT_COMMON |   2;

	/**
	 * The 512 bit is separate from EVENT_COMMON's 256 bit, so publish codes cannot collide with
	 * common codes while their index stays below 256.
	 */
	private static final int EVENT_PUBLISH_BASE					= EVENT_BASE	    |   512;
	/**
	 * Each code is 512 | index, and the trailing | 0 changes nothing; for example, index 1 gives
	 * 513. Indices are not listed in order (3 comes before 2), but each index is used only once.
	 */
	public final static int EVENT_INIT_PUBLISH_RESULT			= EVENT_PUBLISH_BASE|   0  | 0;  
	public final static int EVENT_START_PUBLISH_RESULT			= EVENT_PUBLISH_BASE|   1  | 0;  
	public final static int EVENT_STOP_PUBLISH_RESULT			= EVENT_PUBLISH_BASE|   3  | 0;  
	public final static int EVENT_PUBLISH_ERROR					= EVENT_PUBLISH_BASE|   2  | 0;  
	public final static int EVENT_ADD_VIDEO_FILTER_RESULT		= EVENT_PUBLISH_BASE|   4  | 0;  
	public final static int EVENT_REMOVE_VIDEO_FILTER_RESULT	= EVENT_PUBLISH_BASE|   5  | 0;  
	public final static int EVENT_SWITCH_CAMERA_RESULT			= EVENT_PUBLISH_BASE|   6  | 0;  
	public final static int EVENT_PLAY_AUDIO_TO_LIVE_STREAM_RESULT = EVENT_PUBLISH_BASE|   7  | 0;  
	public final static int EVENT_STOP_PLAY_AUDIO_TO_LIVE_STREAM_RESULT = EVENT_PUBLISH_BASE|   8  | 0;  
	public final static int EVENT_TURN_LIGHT_RESULT				= EVENT_PUBLISH_BASE|   9  | 0;  
	public final static int EVENT_PAUSE_SURFACE_VIEW_RESULT	    = EVENT_PUBLISH_BASE|   10 | 0;  
	public final static int EVENT_RESUME_SURFACE_VIEW_RESULT   	= EVENT_PUBLISH_BASE|   11 | 0;  
	public final static int EVENT_VIDEO_ENCODER_CONFIG_UPDATE   = EVENT_PUBLISH_BASE|   12 | 0;  
	public final static int EVENT_STREAMINFO_UPDAATE            = EVENT_PUBLISH_BASE|   13 | 0;  
	public final static int EVENT_RECEIVED_MEDIADATA            = EVENT_PUBLISH_BASE|   14 | 0;  
	public final static int EVENT_RECONNECT_SERVER              = EVENT_PUBLISH_BASE|   15 | 0;  
	public final static int EVENT_RESOURCE_RELEASE              = EVENT_PUBLISH_BASE|   16 | 0;  
	public final static int EVENT_UPDATE_URL                    = EVENT_PUBLISH_BASE|   17 | 0;  
	public final static int EVENT_REPORT_STATISTIC              = EVENT_PUBLISH_BASE|   18 | 0;  

	
	/**
	 * Index 19 gives 531, the highest publish code defined here.
	 */
	public final static int EVENT_INITIALIZATION_FINISHED	    = EVENT_PUBLISH_BASE|   19 | 0;  
	
	/**
	 * This uses + rather than |; 512 + 200 = 712 sits above every defined publish code.
	 */
	public final static int EVENT_PUBLSIH_MAX   				= EVENT_PUBLISH_BASE + 200 ;  
}
