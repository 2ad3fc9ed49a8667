/*
 * Key-value contract implemented by the midware factories; both calls may throw any exception.
 */
package com.ai.bmg.logger.cache;

public interface Commands {
	public <T> void put(String key, T t) throws Exception;

	public <T> T get(String key) throws Exception;
}
