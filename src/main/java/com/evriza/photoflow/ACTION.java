package com.evriza.photoflow;

/**
 * Broadcast actions sent inside the app.
 */
public class ACTION {
    /**
     * MainActivity registers for this action and reads the subtitle and banner extras from it.
     */
    public static final String boardcast_subtitle = "com.evriza.photoflow.boardcast_subtitle";
}
