/*
 * Event carrying a connected flag that is fixed at construction and read back through
 * getConnected.
 */
package com.dorvelio.xqwk.message;

public final class EvenNetworkChange {
    private boolean connected;

    public EvenNetworkChange(boolean connected) {
        this.connected = connected;
    }

    public final boolean getConnected() {
        return connected;
    }
}
