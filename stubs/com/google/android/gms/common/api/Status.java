/** Stand-in for Google Play services' Status (not the real library). */
package com.google.android.gms.common.api;

/**
 * A status code; 0 is success.
 */
public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }
}
