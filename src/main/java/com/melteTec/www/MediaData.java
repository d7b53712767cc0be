/*
 * Holds one media sample with its type, size, flag and timestamp; isKeyFrame tests whether the low
 * five bits of byte 4 equal 5.
 */
package com.melteTec.www;

class MediaData {
	byte[] _data;
	int _type;
	int _size;
	int _flag;
	long _timestamp;

	MediaData(byte[] data, int type, int size, int flag, long timestamp) {
		_data = data;
		_type = type;
		_size = size;
		_flag = flag;
		_timestamp = timestamp;
	}

	boolean isKeyFrame() {
		int head = ((int) _data[4]) & 0xFF;
		head = Integer.parseInt(Integer.toHexString(head), 16);
		int type = head & 0x1F;
		return type == 5;
	}

}
