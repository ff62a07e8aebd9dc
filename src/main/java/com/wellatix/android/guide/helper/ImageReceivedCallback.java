/*
 * Callback pair through which an ImageReceiver reports either a ready ImageDisplayer or the
 * exception from a failed connection.
 */
package com.wellatix.android.guide.helper;

/**
 * Receives the result of an {@link ImageReceiver}. Both methods run on the receiver's background
 * thread, so implementers hand the displayer to the UI thread themselves.
 */
public interface ImageReceivedCallback {

	void onImageReceived(ImageDisplayer pDisplayer);

	void onConnectionError(Exception pError);
}
