/*
 * Timer task base for Redis health checks: each scheduled run delegates to runCheck, which
 * subclasses implement.
 */
package com.ai.bmg.logger.cache.checker;

import java.util.TimerTask;

public abstract class AbstractRedisServerChecker extends TimerTask
{
  public static final Long DEFAULT_CHECK_START = 30000L;
  public static final Long DEFAULT_CHECK_INTERVAL = 10000L;

  public void run()
  {
    runCheck();
  }

  public abstract void runCheck();
  /**
   * 立即执行一次
   */
  public abstract void checkImmediately();

}
