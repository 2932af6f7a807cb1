/*
 * Singleton router that keeps one ITransfer per kit name and hands each TransferMessage to the kit
 * named in its receiver field. Kits are registered from inside the core package through
 * addTransfer, and send reports problems by return code instead of throwing.
 */
package com.zalvovan.core;

import com.zalvovan.Log;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.Transfer;

import java.util.HashMap;
import java.util.Map;

/**
 * Delivers Transfer messages to the kit named as their receiver.
 */
public class TransferManager {
    private static final String TAG = TransferManager.class.getName();

    private final Map<String, ITransfer> transferMap = new HashMap<>();

    private TransferManager() {
    }

    /**
     * The holder class loads on the first call, so the instance is created lazily and only once,
     * guarded by the JVM's class initialization.
     */
    public static TransferManager getInstance() {
        return TransferManagerHolder.instance;
    }

    private static class TransferManagerHolder {
        static final TransferManager instance = new TransferManager();
    }

    /**
     * Keyed by getKitName(), so registering a second transfer with the same kit name replaces the
     * first.
     */
    void addTransfer(ITransfer transfer) {
        transferMap.put(transfer.getKitName(), transfer);
    }

    /**
     * @return 0 delivered, 1 message is null, 2 receiver is empty, 3 kit not registered
     */
    public int send(Transfer.TransferMessage message) {
        if (message == null) {
            return 1;
        }
        if (message.receiver == null || message.receiver.isEmpty()) {
            return 2;
        }

        ITransfer transfer = transferMap.get(message.receiver);
        if (transfer == null) {
            Log.v(TAG, "kit not registered : " + message.receiver);
            return 3;
        }

        transfer.onReceived(message);
        return 0;
    }
}
