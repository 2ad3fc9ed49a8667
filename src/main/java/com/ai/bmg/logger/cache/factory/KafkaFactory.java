package com.ai.bmg.logger.cache.factory;

import com.ai.bmg.logger.cache.MidwareFactory;

/**
 * Both operations do nothing: put discards the value and get always returns null.
 */
public class KafkaFactory extends MidwareFactory {
    @Override
    public <T> void put(String key, T t) throws Exception {
    }

    @Override
    public <T> T get(String key) throws Exception {

        return null;
    }
}
