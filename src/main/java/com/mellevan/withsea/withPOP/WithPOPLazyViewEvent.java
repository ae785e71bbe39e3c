/*
 * Callbacks WithPOPLazyView fires on load success, failure, and completion after a download.
 */
package com.mellevan.withsea.withPOP;

public interface WithPOPLazyViewEvent {
	void onCompleted (WithPOPLazyView view);
	void onFailed (String location, WithPOPLazyView view);
	void onCompletedDownLoad (WithPOPLazyView view);
}
