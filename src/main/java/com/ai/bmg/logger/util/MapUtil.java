/*
 * Null-safe emptiness check: false for a null or empty map, true otherwise.
 */
package com.ai.bmg.logger.util;

import java.util.Map;

public class MapUtil {

	public static boolean isNotEmpty(Map map){
		return null != map && !map.isEmpty();
	}

}
