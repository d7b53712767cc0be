/*
 * Turns accelerometer readings into a coarse orientation code from 0 to 3, kept in the
 * package-visible orientation field. The constructor registers this object with the sensor service
 * at normal rate. After that, each onSensorChanged call recomputes the code from the latest x, y
 * and z values.
 */
package com.melteTec.www;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tracks the device orientation using the accelerometer.
 */
class SensorEventUtil implements SensorEventListener {
	private SensorManager mSensorManager;
	private Sensor mSensor;
	/**
	 * 0 is the fallback; 1 and 2 come from large positive or negative x, and 3 from large negative
	 * y.
	 */
	int orientation = 0;

	SensorEventUtil(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Called when the accuracy of a sensor has changed.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Called when sensor values have changed.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events from other sensor types leave orientation unchanged.
		if (null != event.sensor && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// With z at or above 6.9367, the lower 4.905 threshold applies to x and y; otherwise
			// the higher one does. For example, x=5, y=0, z=8 gives 1, while x=5, y=0, z=3 gives
			// 0.
			if (z>=6.93672028188116) {
				if (x>=4.905){
					orientation = 1;

				}else if (x<=-4.905){
					orientation = 2;

				}else if (y<=-4.905){
					orientation = 3;

				}else{
					orientation = 0;
				}
				
			}else{
				if (x>=6.93672028188116){
					orientation = 1;
				}else if (x<=-6.93672028188116){
					orientation = 2;

				}else if (y<=-6.93672028188116){
					orientation = 3;

				}else{
					orientation = 0;
				}
			}
		}
	}
}
