/*
 * Reports an operation's end: success, cancel, error text or failure response.
 */
package com.solrorel.me.tools;

public interface StatusCallback {
	public void onSuccess();

	public void onCancel();

	public void onError( final String error);

	public void onFailure( String response);
}
