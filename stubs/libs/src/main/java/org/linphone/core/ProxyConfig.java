// Stand-in for the Linphone SIP engine (org.linphone.core) ProxyConfig: one SIP account (identity,
// server, register flag, dial prefix).
package org.linphone.core;

public class ProxyConfig {
    private Address identityAddress;
    private String serverAddr;
    private boolean registerEnabled;
    private String dialPrefix;

    ProxyConfig() {
    }

    public Address getIdentityAddress() {
        return identityAddress;
    }

    public int setIdentityAddress(Address identityAddress) {
        this.identityAddress = identityAddress;
        return 0;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    /**
     * Always returns 0 without checking the address; Linphone's returns -1 for an address it
     * cannot parse.
     */
    public int setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
        return 0;
    }

    /** The identity's domain. */
    public String getDomain() {
        return identityAddress != null ? identityAddress.getDomain() : null;
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    public boolean registerEnabled() {
        return registerEnabled;
    }

    public String getDialPrefix() {
        return dialPrefix;
    }

    public void setDialPrefix(String dialPrefix) {
        this.dialPrefix = dialPrefix;
    }
}
