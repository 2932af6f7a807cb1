package com.zalvovan.plugin;

import com.zalvovan.core.TCPSessionManager;
import com.zalvovan.core.nano.BasePacket;

/**
 * Base of the kits that talk over the TCP session.
 */
public abstract class TCPSession {
    /**
     * Sends a packet on the TCP session.
     * @param packet packet to send
     * @return true if it was written
     */
    public static boolean send(BasePacket packet) {
        return TCPSessionManager.getInstance().send(packet);
    }

    /**
     * @return 0 disconnected, 1 connecting, 2 connected, 3 signed in
     */
    public int getSessionState() {
        return TCPSessionManager.getInstance().getSessionState();
    }
}
