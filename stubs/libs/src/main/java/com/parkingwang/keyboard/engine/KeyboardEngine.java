// Stand-in for the parkingwang plate keyboard (com.parkingwang:keyboard 0.5.x) KeyboardEngine: holds
// the keyboard options the app sets; the stand-in keyboard is the system one, so they change no keys.
package com.parkingwang.keyboard.engine;

public class KeyboardEngine {
    private boolean hideOKKey;
    private String localProvinceName;

    public void setHideOKKey(boolean hide) {
        hideOKKey = hide;
    }

    public void setLocalProvinceName(String provinceName) {
        localProvinceName = provinceName;
    }

    public String getLocalProvinceName() {
        return localProvinceName;
    }
}
