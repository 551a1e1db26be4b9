/**
 * Stand-in for Google Play services' Scope: names a permission a client asks for (not the real
 * library).
 */
package com.google.android.gms.common.api;

public class Scope {
}
