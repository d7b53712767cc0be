/*
 * Holds one audio buffer together with its valid byte length and an integer timestamp, all kept in
 * public fields.
 */
package com.solrorel.me.recorder;

public class AudioFrameData{
	public AudioFrameData(byte[] data, int length, int timeStamp){
		this.data = data;
		this.length = length;
		this.timeStamp = timeStamp;
	}
	public byte[] data;
	public int length;
	public int timeStamp;
}
