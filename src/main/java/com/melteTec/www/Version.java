/*
 * Holds the library's version string as a compile-time constant.
 */
package com.melteTec.www;

public class Version {
	public static final String VERSION = "2.0.7";
}
