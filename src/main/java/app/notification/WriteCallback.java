/*
 * Reports either that a save finished or the failure that stopped it.
 */
package app.notification;

public interface WriteCallback {
	void onSuccess();
	void onError(Throwable throwable);
}
