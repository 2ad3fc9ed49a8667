/*
 * Holds one Redis client for the whole process: a JedisPool for a single server or one shared
 * JedisCluster, chosen by bmg.redis.groupType and built in the static initializer. Callers get a
 * JedisCommands from getNewConnection and must pass it to releaseConnection afterwards so a pooled
 * Jedis goes back to its pool. When bmg.redis.rebuildPoolOnError is true, a daemon timer runs the
 * checker that createPool picked, and a failed borrow triggers an immediate check before one
 * retry. rebuildPool builds a fresh pool from ApplicationUtil's server settings and replaces the
 * current one.
 */
package com.ai.bmg.logger.cache.factory;

import com.ai.bmg.logger.cache.checker.AbstractRedisServerChecker;
import com.ai.bmg.logger.cache.checker.ClusterRedisServerChecker;
import com.ai.bmg.logger.cache.checker.SingleRedisServerChecker;
import com.ai.bmg.logger.constants.BmgLoggerConstants;
import com.ai.bmg.logger.util.ApplicationUtil;
import com.ai.bmg.logger.util.RC2Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisCommands;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

public class RedisPoolManager {
    private static final Log log = LogFactory.getLog(RedisPoolManager.class);
    /**
     * Volatile so that a pool replaced by rebuildPool is seen by threads in getNewConnection; it
     * holds a JedisPool or a JedisCluster depending on the group type, so readers cast it.
     */
    private static volatile Object pool = null;
    private static AbstractRedisServerChecker redisCheck = null;
    /**
     * Set only when rebuildPoolOnError is true; otherwise the first borrow failure goes straight
     * to the caller.
     */
    private static boolean needRebuild = false;
    /**
     * The configured value replaces this default; if it matches neither single nor cluster, no
     * server is loaded, the pool stays null and getNewConnection returns null.
     */
    private static String redisGroupType = BmgLoggerConstants.REDIS_GROUP_TYPE.single;
    private static JedisPoolConfig config = null;

    static {
        try {
            //读取缓存配置参数
            redisGroupType = ApplicationUtil.getStringVal("bmg.redis.groupType");
            boolean flag = ApplicationUtil.getBooleanVal("bmg.redis.rebuildPoolOnError");
            config = ApplicationUtil.getJedisPoolConfig();
            // initPool must run before startServerCheck, because createPool assigns the redisCheck
            // that the timer schedules.
            initPool();
            if (flag) {
                needRebuild = true;
                startServerCheck();
            }
        } catch (Exception ex) {
            log.error("cache.pool.redis.InitError", ex);
            // Rethrowing makes class initialization fail, so every later use of RedisPoolManager,
            // and so of RedisFactory, fails as well.
            throw new RuntimeException(ex);
        }
    }

    private static Object createPool(
            List<RedisServer> serverList) throws Exception {
        Object pool = null;
        // Single mode uses only the first server in the list; an empty list throws
        // IndexOutOfBoundsException.
        if (BmgLoggerConstants.REDIS_GROUP_TYPE.single.equals(redisGroupType)) {
            redisCheck = new SingleRedisServerChecker();
            pool = createSingleJedisPool(config,
                    serverList.get(0));
        } else if (BmgLoggerConstants.REDIS_GROUP_TYPE.cluster.equals(redisGroupType)) {
            redisCheck = new ClusterRedisServerChecker();
            pool = createJedisCluster(config, serverList);
        }
        return pool;
    }

    private static JedisCluster createJedisCluster(
            JedisPoolConfig config,
            List<RedisServer> servers) {
        // Every configured server becomes a cluster node address.
        Set<HostAndPort> jedisClusterNodes = new HashSet<>();
        for (int j = 0; j < servers.size(); j++) {
            jedisClusterNodes.add(
                    new HostAndPort(servers.get(j).getIp(), servers.get(j).getPort()));
        }
        return new JedisCluster(jedisClusterNodes, config);
    }

    private static JedisPool createSingleJedisPool(JedisPoolConfig config,
                                                   RedisServer server) {
        JedisPool jedisPool = null;
        String requirepass = server.getRequirepass();
        // A null or empty password selects the constructor without authentication.
        if (StringUtils.isNotEmpty(requirepass)) {
            // The password is stored encrypted and is decrypted here.
            jedisPool = new JedisPool(config, server.getIp(), server.getPort(), Protocol.DEFAULT_TIMEOUT, RC2Util.decryption(requirepass), Protocol.DEFAULT_DATABASE, null);
        } else {
            jedisPool = new JedisPool(config, server.getIp(), server.getPort());
        }
        return jedisPool;
    }

    private static void startServerCheck() {
        // A daemon timer does not keep the JVM alive on shutdown.
        Timer timer = new Timer(true);

        // The single-node checker hides the defaults with bmg.redis.checkStart and checkIterval.
        boolean single = redisCheck instanceof SingleRedisServerChecker;
        long start = single ? SingleRedisServerChecker.DEFAULT_CHECK_START : AbstractRedisServerChecker.DEFAULT_CHECK_START;
        long interval = single ? SingleRedisServerChecker.DEFAULT_CHECK_INTERVAL : AbstractRedisServerChecker.DEFAULT_CHECK_INTERVAL;
        if (log.isDebugEnabled()) {
            log.debug("cache.pool.redis.ServerCheck");
        }
        // The first check runs start milliseconds after scheduling and then once every interval
        // milliseconds.
        timer.schedule(redisCheck, start, interval);
    }

    private static Jedis getCmdFromJedisPool() throws Exception {
        JedisPool localPool = (JedisPool) pool;
        Jedis cmd = null;
        try {
            cmd = localPool.getResource();
        } catch (Exception ex) {
            // Without rebuilding enabled, the borrow error goes to the caller, which in
            // RedisFactory is logged.
            if (!needRebuild) {
                throw ex;
            }

            // One retry follows the check, taken from localPool, the pool read on entry; if it
            // fails too, that exception propagates.
            redisCheck.checkImmediately();

            cmd = localPool.getResource();
        }

        return cmd;
    }

    public static void initPool() throws Exception {
        List<RedisServer> serverObjList = new ArrayList<>();
        // The group type decides whether one server or the cluster list is read from the
        // configuration.
        if (BmgLoggerConstants.REDIS_GROUP_TYPE.single.equals(redisGroupType)) {
            serverObjList.add(ApplicationUtil.redis_single_server());
        } else if (BmgLoggerConstants.REDIS_GROUP_TYPE.cluster.equals(redisGroupType)) {
            serverObjList.addAll(ApplicationUtil.redis_cluster_servers());
        }
        pool = createPool(serverObjList);
    }


    /**
     * Errors while closing are only logged, so releasing never throws to the caller.
     */
    public static void releaseConnection(JedisCommands jedis) throws Exception {
        try {
            // A pooled Jedis goes back to its pool; the one JedisCluster is shared by every caller
            // and stays open.
            if (jedis instanceof Jedis) {
                ((Jedis) jedis).close();
            }
        } catch (Exception ex) {
            log.error("release connection debug" + ex);
        }
    }

    /**
     * Single mode borrows a new Jedis on every call; cluster mode hands every caller the same
     * JedisCluster.
     */
    public static JedisCommands getNewConnection() throws Exception {
        Object o = null;
        if (BmgLoggerConstants.REDIS_GROUP_TYPE.single.equals(redisGroupType)) {
            o = getCmdFromJedisPool();
        } else if (BmgLoggerConstants.REDIS_GROUP_TYPE.cluster.equals(redisGroupType)) {
            o = pool;
        }

        return (JedisCommands) o;
    }

    /**
     * Returns true once a new pool is built; on failure it logs and returns false, and the old
     * pool stays in place because pool is assigned only after createPool succeeds.
     */
    public static boolean rebuildPool() {
        log.error("cache.pool.redis.StartRebuild");
        try {
            initPool();
            return true;
        } catch (Exception ex) {
            log.error("cache.pool.redis.RebuildError", ex);
        }
        return false;
    }
}
