/*
 * Returns a random version-4 UUID in its standard 36-character string form.
 */
package com.ai.bmg.logger.util;

import java.util.UUID;

public class UUIDUtil {
	
	public static String getUUID(){
		return UUID.randomUUID().toString();
	}

}
