/** Stand-in for Google Play services' Person (not the real library). */
package com.google.android.gms.plus.model.people;

/**
 * A player's profile.
 */
public interface Person {
    String getDisplayName();

    Image getImage();

    interface Image {
        /** Where the picture can be read from. */
        String getUrl();
    }
}
