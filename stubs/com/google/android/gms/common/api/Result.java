/** Stand-in for Google Play services' Result (not the real library). */
package com.google.android.gms.common.api;

/**
 * The answer of a call, with its status.
 */
public interface Result {
    Status getStatus();
}
