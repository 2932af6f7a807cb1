package com.zalvovan.plugin;

import java.util.Map;

/**
 * A plug-in that sees every game log (nmplugin.xml "LogEvent").
 */
public interface ILogEvent {
    void onLog(int logId, int detailId, Map<String, Object> des);
}
