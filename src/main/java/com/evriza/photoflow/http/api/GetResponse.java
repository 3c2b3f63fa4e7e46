package com.evriza.photoflow.http.api;

import java.io.Serializable;

/**
 * A server reply handed to the screens: whether it worked, and its result or the reason it failed.
 */
public class GetResponse implements Serializable {
    /**
     * Serializable so it can travel in a Bundle through putSerializable.
     */
    public boolean success;
    public String result;

    public GetResponse(boolean success, String result) {
        this.success = success;
        this.result = result;
    }
}
