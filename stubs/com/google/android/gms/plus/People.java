/**
 * Stand-in for Google Play services' people API: the signed-in player's profile (not the real
 * library).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {

    /**
     * The client's player, with the placeholder picture avatar.png beside these classes.
     */
    public Person getCurrentPerson(final GoogleApiClient client) {
        return new Person() {
            @Override
            public String getDisplayName() {
                return client.playerName;
            }

            @Override
            public Image getImage() {
                return new Image() {
                    @Override
                    public String getUrl() {
                        return Plus.class.getResource("avatar.png").toString();
                    }
                };
            }
        };
    }
}
