package com.zalvovan.plugin;

import android.os.Bundle;

import com.zalvovan.core.TransferManager;

/**
 * Messages between kits, delivered by kit name.
 */
public class Transfer {
    /**
     * @param message message to deliver to message.receiver
     * @return 0 delivered, 1 no message, 2 no receiver, 3 no such kit
     */
    public static int send(TransferMessage message) {
        return TransferManager.getInstance().send(message);
    }

    public static class TransferMessage {
        public String sender;
        public String receiver;
        public String action;
        public int requestCode;
        /** 0 request, 1 response */
        public int type;
        public int resultCode;
        public Bundle requestParams;
        public Bundle resultData;

        @Override
        public String toString() {
            return "TransferMessage{sender=" + sender + ", receiver=" + receiver + ", action=" + action
                    + ", requestCode=" + requestCode + ", type=" + type + ", resultCode=" + resultCode + "}";
        }
    }
}
