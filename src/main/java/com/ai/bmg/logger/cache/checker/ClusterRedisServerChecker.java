/*
 * Tracks configured Redis cluster nodes in a valid list and an error list, and moves them between
 * the two on each check. A node is tested by opening a cluster client seeded with just that node
 * and writing a test key. runCheck first demotes valid nodes that fail, then promotes error nodes
 * that pass, so a node demoted in a pass is retested at once in that same pass.
 */
package com.ai.bmg.logger.cache.checker;

import com.ai.bmg.logger.cache.factory.RedisServer;
import com.ai.bmg.logger.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

public class ClusterRedisServerChecker extends AbstractRedisServerChecker
{
  private static transient Log log = LogFactory.getLog(ClusterRedisServerChecker.class);
  private List<RedisServer> validServers = new ArrayList<>();
  private List<RedisServer> errorServers = new ArrayList<>();
  
  public ClusterRedisServerChecker()
  {
    List<RedisServer> serverObjList = ApplicationUtil.redis_cluster_servers();

    // Every configured node starts as valid; the error list starts empty.
    validServers.addAll(serverObjList);
  }

  public void runCheck()
  {
    checkValidServers();
    checkErrorServers();
  }

  private void checkValidServers()
  {
    List<RedisServer> list = new ArrayList<>();
    try
    {
      Iterator<RedisServer> iterator = validServers.iterator();
      while (iterator.hasNext()) {
        RedisServer server = iterator.next();
        if (!testClusterConnection(server)) {
          log.error("Redis'" + server.getIp() + ":" + server.getPort() + "是无效服务器");
          list.add(server);
        }
      }
      // Moving happens after the loop, since changing validServers while iterating it would throw
      // ConcurrentModificationException. Example: with A and B valid and A failing, valid becomes
      // [B] and error becomes [A].
      if (list.size() > 0) {
        validServers.removeAll(list);
        errorServers.addAll(list);
      }
    } catch (Exception e) {
      // An exception escaping the loop skips the move, so no node changes list in that pass.
      log.error("Redis集群化连接检查异常>>" + e);
    }
  }

  private void checkErrorServers()
  {
    List<RedisServer> recoveries = new ArrayList<>();
    try {
      Iterator<RedisServer> iterator = errorServers.iterator();
      while (iterator.hasNext()) {
        RedisServer server = iterator.next();
        if (testClusterConnection(server)) {
          log.error("Redis server'" + server.getIp() + ":" + server.getPort() + "是有效连接池");
          recoveries.add(server);
        }
      }

      if (recoveries.size() > 0) {
        errorServers.removeAll(recoveries);
        // Recovered nodes are appended, so A recovering turns valid [B] into [B, A].
        validServers.addAll(recoveries);
      }
    } catch (Exception e) {
      log.error("Redis集群化连接检查异常>>" + e);
    }
  }

  public static Boolean testClusterConnection(RedisServer server) throws Exception{
    String host = server.getIp();
    int port = server.getPort();
    
    log.info("ClusterRedisServerChecker.testClusterConnection--{}准备Redis连接测试,host:" + host + ",port:" + port + "连接检查过程...");
    Set<HostAndPort> jedisClusterNodes = new HashSet<>();
    jedisClusterNodes.add(new HostAndPort(host, port));
    JedisCluster jc = null;
    try {
      jc = new JedisCluster(jedisClusterNodes);
      jc.set("AILK_REDIS_CONNECT_TEST", "TRUE");
      return true;
    } catch (Exception ex) {
      log.error("ClusterRedisServerChecker.testClusterConnection--{}Redis连接测试," + host + ":" + port + "连接测试失败" + ex.getMessage());
      return false;
    } finally {
      if (null != jc)
        jc.close();
    }
  }

  public void checkImmediately()
  {
    this.runCheck();
  }

}
