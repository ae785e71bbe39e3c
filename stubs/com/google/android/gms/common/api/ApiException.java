/* Stand-in for the ApiException of Google Play services (play-services-basement), handed back by the stand-in Google sign-in: only what the app calls. */
package com.google.android.gms.common.api;

/** A failed call to Google Play services, with its status code. */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": ");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
