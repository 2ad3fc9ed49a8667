/*
 * Picks one midware backend at class load from the bmg.midware.type setting and exposes it as a
 * shared singleton implementing Commands.
 */
package com.ai.bmg.logger.cache;

import com.ai.bmg.logger.cache.factory.KafkaFactory;
import com.ai.bmg.logger.cache.factory.RedisFactory;
import com.ai.bmg.logger.constants.BmgLoggerConstants;
import com.ai.bmg.logger.util.ApplicationUtil;

public abstract class MidwareFactory implements Commands {
	public static MidwareFactory instance = null;

	static {
        String cacheType = ApplicationUtil.getStringVal("bmg.midware.type");
        if(BmgLoggerConstants.MID_WARE.redis.equals(cacheType)) {
            instance = new RedisFactory();
        } else if(BmgLoggerConstants.MID_WARE.kafka.equals(cacheType)) {
            instance = new KafkaFactory();
        }
	}

	protected MidwareFactory() {
	}

	/**
	 * Returns null when the configured type matched neither redis nor kafka.
	 */
	public static final MidwareFactory getInstance() {
		return instance;
	}
}
