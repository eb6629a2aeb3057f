/*
 * Holds one static client-side flag for whether the event screen is hidden locally; hideLocally
 * sets it and resetLocalHide clears it.
 */
package com.lanlevan.twooutils.client;

public class EventScreenClientState {

    private static boolean locallyHidden = false;

    public static boolean isLocallyHidden() {
        return locallyHidden;
    }

    public static void hideLocally() {
        locallyHidden = true;
    }

    private EventScreenClientState() {}

    public static void resetLocalHide() {
        locallyHidden = false;
    }

}
