package com.zalvovan.plugin;

import com.zalvovan.core.ApplicationCallback;
import com.zalvovan.core.SessionCallback;
import com.zalvovan.core.nano.BasePacket;

/**
 * A kit that uses the TCP session for the packets of its service code (nmplugin.xml "TCPSession").
 */
public interface ITCPSession extends ApplicationCallback, SessionCallback {
    String getServiceCode();

    void onSessionSignInCompleted();

    void onDisconnected();

    void onReceived(BasePacket packet);
}
