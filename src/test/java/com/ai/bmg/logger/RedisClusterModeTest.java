/*
 * Runs a one-node Redis cluster that owns all 16384 slots, writes records through the logger and
 * reads them back through MidwareFactory. It then kills and restarts the node to see
 * ClusterRedisServerChecker move it into its error list and back again. The checker's private
 * lists are read by reflection. The node keeps one port and folder, so the restarted node loads
 * the nodes.conf the first run saved.
 */
package com.ai.bmg.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ai.bmg.logger.api.BmgLogManager;
import com.ai.bmg.logger.api.BmgLoggerInfo;
import com.ai.bmg.logger.api.IBmgLogger;
import com.ai.bmg.logger.cache.MidwareFactory;
import com.ai.bmg.logger.cache.checker.ClusterRedisServerChecker;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/** A one-node Redis cluster behind the shared JedisCluster. */
class RedisClusterModeTest {

    private static int port;
    private static File dir;
    private static Process redis;

    @BeforeAll
    static void startCluster() throws Exception {
        port = TestSupport.freePort();
        dir = TestSupport.tempDir();
        startNode();
        try (Jedis jedis = new Jedis("127.0.0.1", port)) {
            // A fresh cluster node owns no slots and reports a failed state until all 16384 are
            // assigned, so every slot goes to this single node.
            int[] slots = new int[16384];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = i;
            }
            jedis.clusterAddSlots(slots);
        }
        awaitClusterOk();
        TestSupport.set("bmg.redis.groupType", "cluster");
        TestSupport.set("spring.redis.cluster.nodes", "127.0.0.1:" + port);
        // A pool of two connections with ten writes below means the writes would run out of
        // connections if a connection were not returned after each use.
        TestSupport.set("spring.redis.jedis.pool.max-active", "2");
    }

    private static void startNode() throws Exception {
        redis = TestSupport.startRedis(port, dir, "--cluster-enabled", "yes", "--cluster-config-file", "nodes.conf");
    }

    private static void awaitClusterOk() throws Exception {
        TestSupport.await("cluster_state:ok", () -> {
            try (Jedis jedis = new Jedis("127.0.0.1", port)) {
                return jedis.clusterInfo().contains("cluster_state:ok");
            }
        });
    }

    @AfterAll
    static void stopCluster() {
        redis.destroy();
    }

    private static void logAndReadBack(IBmgLogger logger, int n) throws Exception {
        BmgLoggerInfo info = logger.getLoggerInfo();
        info.addContent("n", n);
        logger.start(info);
        logger.end();
        // The record is read back under its unique code; the int n was stored as an Integer, so it
        // compares equal to the boxed n.
        BmgLoggerInfo stored = MidwareFactory.getInstance().get(info.getUniqueCode());
        assertEquals("log_finish", stored.getStatus());
        assertEquals(n, stored.getContent().get("n"));
    }

    @Test
    void recordsGoThroughTheSharedClusterAndTheCheckerFollowsTheNode() throws Exception {
        IBmgLogger logger = BmgLogManager.getLogger();
        for (int i = 0; i < 10; i++) {
            logAndReadBack(logger, i);
        }

        ClusterRedisServerChecker checker = new ClusterRedisServerChecker();
        // waitFor makes sure the process has exited before runCheck, so the check sees the node
        // down and lists exactly one error server.
        redis.destroy();
        redis.waitFor();
        checker.runCheck();
        assertEquals(1, errorServers(checker).size());

        // The node starts again on the same port and folder, and the test waits for
        // cluster_state:ok before the second check expects an empty error list.
        startNode();
        awaitClusterOk();
        checker.runCheck();
        assertEquals(0, errorServers(checker).size());
        assertFalse(((List<?>) TestSupport.field(ClusterRedisServerChecker.class, checker, "validServers")).isEmpty());
        // One more write shows that the shared cluster client works again after the node came
        // back.
        logAndReadBack(logger, 10);
    }

    private static List<?> errorServers(ClusterRedisServerChecker checker) throws Exception {
        return (List<?>) TestSupport.field(ClusterRedisServerChecker.class, checker, "errorServers");
    }
}
