/*
 * Contract that every sign-in channel plug-in implements. Because it extends ApplicationCallback,
 * it also receives the app callbacks. Sign-in, automatic sign-in, sign-out and setChannel report
 * their results through Session listener types rather than return values.
 */
package com.zalvovan.plugin;

import com.zalvovan.Session;
import com.zalvovan.core.ApplicationCallback;

/**
 * A sign-in channel (Facebook, Twitter...) that a player can connect (nmplugin.xml "Channel").
 */
public interface IChannel extends ApplicationCallback {
    void initialize();

    boolean checkConfiguration();

    void print();

    String getName();

    String getCode();

    String getIdKey();

    boolean provideOption();

    boolean provideCancelOption();

    void signIn(Session.ConnectToChannelListener listener);

    void autoSignIn(Session.ChannelSignInListener listener);

    void signOut(Session.DisconnectFromChannelListener listener);

    void setChannel(String playerID, String targetPlayerID, String gameToken, Session.ConnectToChannelListener listener);
}
