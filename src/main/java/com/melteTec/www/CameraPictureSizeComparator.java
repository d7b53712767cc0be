/*
 * Orders camera sizes by ascending height only, ignoring width.
 */
package com.melteTec.www;

import android.hardware.Camera;

import java.util.Comparator;

class CameraPictureSizeComparator implements Comparator<Camera.Size> {

	/**
	 * 按高度升序排列
	 */
	@Override
	public int compare(Camera.Size lhs, Camera.Size rhs) {
		
		return lhs.height - rhs.height;
	}
}
