package com.zalvovan.plugin;

/**
 * A kit that takes messages from other kits by its name (nmplugin.xml "Transfer").
 */
public interface ITransfer {
    String getKitName();

    void onReceived(Transfer.TransferMessage message);
}
