/*
 * Event carrying a permitted flag that is fixed at construction and read back through
 * getPermitted.
 */
package com.dorvelio.xqwk.message;

public final class EvenVisitorPermissions {
    private boolean permitted;

    public EvenVisitorPermissions(boolean permitted) {
        this.permitted = permitted;
    }

    public final boolean getPermitted() {
        return permitted;
    }
}
