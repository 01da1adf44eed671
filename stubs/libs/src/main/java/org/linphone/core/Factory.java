// Stand-in for the Linphone SIP engine (org.linphone.core) Factory: makes the Core and the
// addresses and credentials given to it.
package org.linphone.core;

import android.content.Context;

public class Factory {
    private static final Factory INSTANCE = new Factory();

    private Factory() {
    }

    public static Factory instance() {
        return INSTANCE;
    }

    /** The config paths are not read: the Core keeps everything in memory. */
    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core();
    }

    /** Parses "sip:user@domain" (also "user@domain"); null if there is no domain. */
    public Address createAddress(String addr) {
        if (addr == null) {
            return null;
        }
        String s = addr.trim();
        if (s.startsWith("sip:")) {
            s = s.substring(4);
        }
        int params = s.indexOf(';');
        String transport = null;
        if (params >= 0) {
            String rest = s.substring(params + 1);
            s = s.substring(0, params);
            for (String p : rest.split(";")) {
                if (p.startsWith("transport=")) {
                    transport = p.substring("transport=".length());
                }
            }
        }
        int at = s.indexOf('@');
        String user = at >= 0 ? s.substring(0, at) : null;
        String domain = at >= 0 ? s.substring(at + 1) : s;
        if (domain.isEmpty()) {
            return null;
        }
        Address address = new Address(user, domain);
        if (transport != null) {
            for (TransportType t : TransportType.values()) {
                if (t.name().equalsIgnoreCase(transport)) {
                    address.setTransport(t);
                }
            }
        }
        return address;
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new AuthInfo(username, userid, passwd, ha1, realm, domain);
    }
}
