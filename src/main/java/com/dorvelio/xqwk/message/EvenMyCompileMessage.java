/*
 * Event holding one boolean that is set at construction; there is no setter, so the value never
 * changes after creation.
 */
package com.dorvelio.xqwk.message;

public final class EvenMyCompileMessage {
    private boolean changeSuccess;

    public EvenMyCompileMessage(boolean changeSuccess) {
        this.changeSuccess = changeSuccess;
    }

    public final boolean getChangeSuccess() {
        return changeSuccess;
    }
}
