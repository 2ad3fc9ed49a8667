/*
 * Stores values in Redis as serialized strings and reads them back through SerializeUtils, taking
 * a command object from RedisPoolManager for each call and handing it back in a finally block. A
 * put throws when Redis does not answer OK, while a failed read is logged and looks the same as a
 * missing key.
 */
package com.ai.bmg.logger.cache.factory;

import com.ai.bmg.logger.cache.MidwareFactory;
import com.ai.bmg.logger.util.SerializeUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.JedisCommands;

public class RedisFactory extends MidwareFactory {
    private static final Log log = LogFactory.getLog(RedisFactory.class);
    @Override
    public <T> void put(String key, T value) throws Exception {
        JedisCommands cmd = null;
        // Starting empty means that if getting a connection or the set call throws, the check
        // below still fails and the caller gets "redis write error".
        String ret = "";
        try {
            // Locking on the class object makes every put, across all RedisFactory instances, run
            // one at a time, connection checkout included; reads take no lock.
            synchronized (RedisFactory.class) {
                cmd = RedisPoolManager.getNewConnection();
                String str = SerializeUtils.serialize(value);
                ret = cmd.set(key, str);
            }
        } catch (Exception e) {
            log.error("RedisFactory.put--{}redis连接出现异常", e);
        } finally {
            // Only a pooled Jedis is returned here; the shared cluster client stays open, and a
            // null cmd from a failed checkout is skipped.
            RedisPoolManager.releaseConnection(cmd);
        }

        if (!"OK".equalsIgnoreCase(ret)) {
            log.error("RedisFactory.put--{}" + "Redis[key" + key
                    + ",value=" + value + "]" + ret);
            throw new Exception("redis write error");
        }
    }

    @Override
    public <T> T get(String key) throws Exception {
        String val = readString(key);
        // A null and an empty stored string both give null, so an empty value cannot be told apart
        // from an absent key.
        if (StringUtils.isNotEmpty(val)) {
            return (T) SerializeUtils.serializeToObject(val);
        }
        return null;
    }

    public String readString(String key) throws Exception {
        JedisCommands cmd = null;

        try {
            cmd = RedisPoolManager.getNewConnection();
            return cmd.get(key);
        } catch (Exception e) {
            log.error("RedisFactory.put--{}redis连接出现异常", e);
            // Returning null makes get report a connection error as a missing key.
            return null;
        } finally {
            RedisPoolManager.releaseConnection(cmd);
        }
    }
}
