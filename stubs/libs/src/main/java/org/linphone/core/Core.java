// Stand-in for the Linphone SIP engine (org.linphone.core) Core: holds the SIP accounts (proxy
// configs) and their credentials in memory. There is no SIP network here: nothing is sent, no call
// comes in, and refreshRegisters has no server to reach.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class Core {
    private final List<ProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private ProxyConfig defaultProxyConfig;
    private boolean started;

    Core() {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public ProxyConfig createProxyConfig() {
        return new ProxyConfig();
    }

    public int addProxyConfig(ProxyConfig config) {
        if (!proxyConfigs.contains(config)) {
            proxyConfigs.add(config);
        }
        return 0;
    }

    public void removeProxyConfig(ProxyConfig config) {
        proxyConfigs.remove(config);
        if (defaultProxyConfig == config) {
            defaultProxyConfig = null;
        }
    }

    public void clearProxyConfig() {
        proxyConfigs.clear();
        defaultProxyConfig = null;
    }

    public ProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new ProxyConfig[0]);
    }

    /** Null for none; a config not yet added is added. */
    public void setDefaultProxyConfig(ProxyConfig config) {
        if (config != null) {
            addProxyConfig(config);
        }
        defaultProxyConfig = config;
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void addAuthInfo(AuthInfo info) {
        if (!authInfos.contains(info)) {
            authInfos.add(info);
        }
    }

    public void removeAuthInfo(AuthInfo info) {
        authInfos.remove(info);
    }

    public void clearAllAuthInfo() {
        authInfos.clear();
    }

    public AuthInfo[] getAuthInfoList() {
        return authInfos.toArray(new AuthInfo[0]);
    }

    /** No SIP network here: there is no server to register with. */
    public void refreshRegisters() {
    }
}
