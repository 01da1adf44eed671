// Stand-in for the Linphone SIP engine (org.linphone.core) TransportType.
package org.linphone.core;

public enum TransportType {
    Udp, Tcp, Tls, Dtls
}
