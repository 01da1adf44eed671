// Stand-in for the Linphone SIP engine (org.linphone.core) Address: a SIP address
// ("sip:user@domain"), with display name and transport.
package org.linphone.core;

public class Address {
    private String username;
    private String domain;
    private String displayName;
    private TransportType transport = TransportType.Udp;

    Address(String username, String domain) {
        this.username = username;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public TransportType getTransport() {
        return transport;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    /** "sip:user@domain", with ";transport=tcp" etc. when not UDP. */
    public String asStringUriOnly() {
        StringBuilder uri = new StringBuilder("sip:");
        if (username != null && !username.isEmpty()) {
            uri.append(username).append('@');
        }
        uri.append(domain);
        if (transport != TransportType.Udp) {
            uri.append(";transport=").append(transport.name().toLowerCase());
        }
        return uri.toString();
    }

    /** As asStringUriOnly, with the display name in front when there is one. */
    public String asString() {
        if (displayName == null || displayName.isEmpty()) {
            return asStringUriOnly();
        }
        return "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }

    @Override
    public String toString() {
        return asString();
    }
}
