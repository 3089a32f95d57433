/*
 * Receives either the text read from storage or the failure that stopped the read.
 */
package app.notification;

public interface ReadCallback {
	void onLoaded(String json);
	void onError(Throwable throwable);
}
