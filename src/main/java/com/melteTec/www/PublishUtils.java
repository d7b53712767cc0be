/*
 * Package helpers for the publisher: constants for resolution modes, internal stream and sink
 * event codes, and beauty filter types. It also provides a bounded thread join and an encode-size
 * calculation that writes its result into a mutable width/height holder.
 */
package com.melteTec.www;

class PublishUtils {
	
	/**
	 * Mutable pair, so that calcSize can hand back both dimensions through its argument.
	 */
	static class CalcSize {
		int width;
		int height;
	
		CalcSize(int w, int h) {
			width = w;
			height = h;
		}
	}

	static final int ADAPTED_SCREEN 	= 0;		// 分辨率与屏幕\视频源适配
	static final int FIXED_SIZE 		= 1;		// 固定分辨率
	
	static final int PVSW 				= 368;		// 标准分辨率
	static final int PVSH				= 640;		// 标准分辨率

	static final int EVENT_MSG_AUDIO_STREAM_END				= 1;
	static final int EVENT_MSG_AUDIO_WRITE_ERROR			= 2;
	static final int EVENT_MSG_VIDEO_STREAM_END				= 3;				
	static final int EVENT_MSG_VIDEO_WRITE_ERROR		 	= 4;				
	static final int EVENT_UPDATE_BANDWIDTH					= 5;
	static final int EVENT_SINK_OUTPUT_CONGESTION			= 6;
	static final int EVENT_SINK_OUTPUT_CONGESTION_END 		= 7;
	static final int EVENT_UPDATE_STREAMINFO		 		= 8;
	static final int EVENT_UPDATE_DROPED_FRAME_COUNT  		= 9;				


	static final int BEAUTY_ENLARGE_EYE 		= 1;
	static final int BEAUTY_SHRINK_FACE 		= 2;
	static final int BEAUTY_BRIGHTNESS  		= 3;
	static final int BEAUTY_DENOISE 			= 4;
	static final int BEAUTY_ADD_PINK    		= 5;

	/**
     * 停止线程
     */
	static int stopThread(Thread thread) {
		int timeout = 0;
		if (thread != null) {
			try {
				for (timeout = 0; timeout < 10; timeout++) {
					if (thread.getState() == Thread.State.TERMINATED) {
						break;
					}
					thread.join(100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return (timeout >= 10) ? 1 : 0;
	}

	/**
     * 计算编码尺寸
     */
	static void calcSize(int videoWidth, int videoHeight, CalcSize target, CalcSize videoEncode) {
		if(videoWidth < videoHeight){
			videoEncode.width = target.width;
			int mod = videoEncode.width % 32;
			if(mod != 0){
				int add = 32 - mod;
				videoEncode.width = videoEncode.width + add;
			}
			// Integer division truncates before the round-up step.
			videoEncode.height = (videoEncode.width * videoHeight) / videoWidth;
			mod = videoEncode.height % 32;
			if(mod != 0){
				int add = 32 - mod;
				videoEncode.height = videoEncode.height + add;
			}
		}else{
			videoEncode.height = target.width;
			int mod = videoEncode.height % 32;
			if(mod != 0){
				int add = 32 - mod;
				videoEncode.height = videoEncode.height + add;
			}
			videoEncode.width = (videoEncode.height * videoWidth) / videoHeight;
			mod = videoEncode.width % 32;
			if(mod != 0){
				int add = 32 - mod;
				videoEncode.width = videoEncode.width + add;
			}
		}
	}  
}
