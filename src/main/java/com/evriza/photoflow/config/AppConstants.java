package com.evriza.photoflow.config;

/**
 * The system property is read once when the class loads; changing it afterwards has no effect
 * unless SERVER_URL is reassigned.
 */
public class AppConstants {
    /** Bundle key under which the http threads hand on their GetResponse. */
    public static final String SOAP_RESPONSE = "soap_response";

    /**
     * The PhotoFlow server's address; each request goes to this + the request's name. It points at
     * this machine, and can be set with -Dphotoflow.server=URL (tests set it to their own server).
     */
    public static String SERVER_URL = System.getProperty("photoflow.server", "http://127.0.0.1:8090/");
}
