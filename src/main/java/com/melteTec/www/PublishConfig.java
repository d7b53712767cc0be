/*
 * Holds the fixed audio and video encoding parameters and streaming limits as compile-time
 * constants. Only the two video mode values are public; the rest are visible only within this
 * package.
 */
package com.melteTec.www;

public class PublishConfig {

	static final int MAX_SEND_DELAY   		= 1000;		// 最大发送延时 (ms)

	/** 音频编码参数	 */
	static final int CHANNELS			= 1;		// 音频通道数
	static final int SAMPLE_RATE		= 44100 ;	// 采样率
	/**
	 * Evaluates to 32768.
	 */
	static final int AUDIO_KEY_BIT_RATE = 32*1024;	// 音频码率
	
	/** 视频编码参数 */
	static final int IFRAME_INTERVAL	= 1;		// I帧间隔 (in seconds) 
	static final int FPS 				= 15;		
	
	static final int VIDEO_KEY_FLUENT_WIDTH = 256;	// 流畅分辨率

	/**
	 * The adjust step of 50000 splits the 200000 gap between this maximum and the minimum below
	 * into four steps.
	 */
	static final int VIDEO_ENCODER_MAX_BITRATE 	= 800000;
	static final int VIDEO_ENCODER_MIN_BITRATE 	= 600000;
	static final int VIDEO_ENCODER_ADJUST_BITRATE = 50000;
	static final int BIT_WIDTH_8BIT				= 3;
	static final int BIT_WIDTH_16BIT			= 2;
		
	static final int PVSR						= 1;
	static final int TX_CALC_SIZE				= 12;
	static final int RTMP_RECONNECT_COUNT_MAX	= 5;
	static final int EXECUTE_TASK_DELAY_TIME	= 6000;	// 定时任务延迟时间，单位：ms
	
	/** 编码器调节 */
	static final int ADJUST_VALUE					= 50;
	
	/** 每帧音频采样数 */
 	static final int AUDIO_NB_SAMPLES				= 1024;
	
 	/** 视频模式	 */
 	public static final int VIDEO_MODE_HD 		= 0;
 	public static final int VIDEO_MODE_FLUENT 	= 1;

}
