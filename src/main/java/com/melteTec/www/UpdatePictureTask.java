/*
 * Callback with one method, updatePicture, that lets a caller ask the implementer to refresh a
 * picture.
 */
package com.melteTec.www;

interface UpdatePictureTask {
	void updatePicture();
}
