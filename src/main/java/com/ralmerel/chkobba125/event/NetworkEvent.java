/*
 * Event object carrying whether a network connection is present; the value is set once in the
 * constructor and only read afterwards.
 */
package com.ralmerel.chkobba125.event;

public class NetworkEvent {

    private boolean isConnected = false;

    public NetworkEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
