package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id. The registry serves com.google.firebase:firebase-iid, but its
 * getInstance() needs a FirebaseApp set up with the maker's Firebase project keys, which the project
 * doesn't have, and its token comes from Google Play services on the device. It is not the real
 * service: it only hands out one random token for this process, so AdministrativeActivity.Save can
 * ask for it as it does on a device.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
