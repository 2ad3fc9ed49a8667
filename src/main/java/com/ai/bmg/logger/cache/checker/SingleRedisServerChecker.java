/*
 * Checks one configured Redis server on a timer and rebuilds the shared pool when a test write
 * fails.
 */
package com.ai.bmg.logger.cache.checker;

import com.ai.bmg.logger.cache.factory.RedisPoolManager;
import com.ai.bmg.logger.cache.factory.RedisServer;
import com.ai.bmg.logger.util.ApplicationUtil;
import com.ai.bmg.logger.util.RC2Util;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.Jedis;

public class SingleRedisServerChecker extends AbstractRedisServerChecker
{
  private static transient Log log = LogFactory.getLog(SingleRedisServerChecker.class);

  /**
   * Hides the base defaults; the setting is scaled by 1000, so a value of 30 gives 30000, the base
   * start default.
   */
  public final static Long DEFAULT_CHECK_START = ApplicationUtil.getLongVal("bmg.redis.checkStart")*1000;
  public final static Long DEFAULT_CHECK_INTERVAL = ApplicationUtil.getLongVal("bmg.redis.checkIterval")*1000;

  private RedisServer server = new RedisServer();

  public SingleRedisServerChecker()
  {
    this.server = ApplicationUtil.redis_single_server();
  }

  public void runCheck()
  {
    // Only a failed test triggers a rebuild; a passing check does nothing.
    if (!testJedisConnection(this.server))
      RedisPoolManager.rebuildPool();
  }

  public static Boolean testJedisConnection(RedisServer server )
  {
    String host = server.getIp();
    int port = server.getPort();
    String requirepass = server.getRequirepass();
    
    log.info("SingleRedisServerChecker.testJedisConnection--{}准备Redis连接测试,host:" + host + ",port:" + port + "连接检查过程...");
    Jedis jd = null;
    try {
      jd = new Jedis(host, port);
      if (StringUtils.isNotEmpty(requirepass)) {
        // The stored password is passed through RC2Util.decryption before authenticating; without
        // a password, auth is skipped.
        jd.auth(RC2Util.decryption(requirepass));
      }
      jd.set("AILK_REDIS_CONNECT_TEST", "TRUE");
      return true;
    } catch (Exception ex) {
      log.error("SingleRedisServerChecker.testJedisConnection--{}Redis连接测试," + host + ":" + port + "连接测试不通过" + ex.getMessage());
      // Any failure, including auth or connection errors, reports false instead of throwing.
      return false;
    } finally {
      if (null != jd)
        jd.disconnect();
    }
  }

  public void checkImmediately()
  {
    // Goes through run, so one immediate check behaves like a timer tick.
    run();
  }

}
