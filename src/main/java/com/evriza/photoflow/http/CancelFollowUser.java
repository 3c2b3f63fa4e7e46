package com.evriza.photoflow.http;

import android.os.Handler;

/**
 * Stops following a user: myNumber no longer follows followNumber. Sends the Handler a GetResponse.
 */
public class CancelFollowUser extends FollowUser {

    public CancelFollowUser(String myNumber, String followNumber, Handler handler) {
        // Posts as "CancelFollowUser" because FollowUser names the request after the running
        // class.
        super(myNumber, followNumber, handler);
    }
}
