/*
 * An insertion-ordered map that keeps at most the ten newest entries.
 */
package net.zalvovan.crash.impl;

import java.util.LinkedHashMap;
import java.util.Map;

final class RecentEntryMap extends LinkedHashMap {
	
	RecentEntryMap(CrashReporterImpl reporterImpl)
	{
		
	}
	
	@Override
	protected final boolean removeEldestEntry(Map.Entry eldest)
	{
        // When an insert makes the size 11, the eldest entry is dropped, bringing the size back to
        // 10.
        if(10 < size())
        	return true;
        else
        	return false;
    }
}
