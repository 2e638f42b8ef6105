package com.google.firebase.iid;

/**
 * Stand-in (see {@link com.google.firebase.FirebaseApp}): the instance id and its token.
 */
public interface InstanceIdResult {
    String getId();

    String getToken();
}
