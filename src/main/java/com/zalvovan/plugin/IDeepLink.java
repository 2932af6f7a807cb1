package com.zalvovan.plugin;

import android.net.Uri;

/**
 * A plug-in that handles the deep links of one host (nmplugin.xml "DeepLink").
 */
public interface IDeepLink {
    void onDeepLink(Uri uri);
}
