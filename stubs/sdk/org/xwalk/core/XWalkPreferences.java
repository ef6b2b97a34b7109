// Stand-in for Crosswalk's org.xwalk.core.XWalkPreferences: the values are only kept.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {

	private static final Map<String, Boolean> sValues = new HashMap<String, Boolean>();

	public static synchronized void setValue(String key, boolean enabled) {
		sValues.put(key, enabled);
	}
}
