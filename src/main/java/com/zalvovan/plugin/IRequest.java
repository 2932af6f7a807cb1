package com.zalvovan.plugin;

import com.zalvovan.core.ApplicationCallback;
import com.zalvovan.core.SessionCallback;

/**
 * A plug-in that follows the activity and the session (nmplugin.xml "Request").
 */
public interface IRequest extends ApplicationCallback, SessionCallback {
}
