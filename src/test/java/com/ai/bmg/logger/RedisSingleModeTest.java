/*
 * Exercises the default Redis mode against one local redis-server. A controller call and direct
 * logger calls each store a record that MidwareFactory can read back. An exception is stored with
 * its status and Throwable. A Redis restart makes one write fail, replaces the pool object and
 * lets later writes succeed. The small pool and the checker settings are fixed in static setup, as
 * settings are read once. All test methods share one server, and the restart test replaces the
 * static process handle.
 */
package com.ai.bmg.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bmg.logger.api.BmgLogManager;
import com.ai.bmg.logger.api.BmgLoggerInfo;
import com.ai.bmg.logger.api.IBmgLogger;
import com.ai.bmg.logger.cache.MidwareFactory;
import com.ai.bmg.logger.cache.factory.RedisPoolManager;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import redis.clients.jedis.Jedis;

/** The default mode: the middleware logger on a single Redis node, with the server check on. */
@SpringBootTest
@AutoConfigureMockMvc
class RedisSingleModeTest {

    private static int port;
    private static File dir;
    private static Process redis;

    @Autowired
    private MockMvc mvc;

    @BeforeAll
    static void startRedis() throws Exception {
        port = TestSupport.freePort();
        dir = TestSupport.tempDir();
        redis = TestSupport.startRedis(port, dir);
        TestSupport.set("spring.redis.port", String.valueOf(port));
        // Two connections and a short max-wait make a connection kept after use show up as a
        // failed borrow inside the ten-record loop rather than a long hang.
        TestSupport.set("spring.redis.jedis.pool.max-active", "2");
        TestSupport.set("spring.redis.jedis.pool.max-wait", "500");
        TestSupport.set("bmg.redis.rebuildPoolOnError", "true");
        TestSupport.set("bmg.redis.checkStart", "1");
        TestSupport.set("bmg.redis.checkIterval", "1");
    }

    @AfterAll
    static void stopRedis() {
        redis.destroy();
    }

    @Test
    void controllerTestCallStoresRecordInRedis() throws Exception {
        // The controller's test endpoint is expected to answer "1" and to store a finished record
        // under the fixed code "123".
        String answer = mvc.perform(MockMvcRequestBuilders.get("/bmgLogger/bmgLoggerController/test"))
                .andReturn().getResponse().getContentAsString();
        assertEquals("1", answer);

        BmgLoggerInfo info = MidwareFactory.getInstance().get("123");
        assertEquals("log_finish", info.getStatus());
        assertEquals("test", info.getContent().get("method"));
    }

    @Test
    void recordsKeepBeingStoredPastThePoolSize() throws Exception {
        IBmgLogger logger = BmgLogManager.getLogger();
        // Writes ten records, more than the two pooled connections, and reads each back at once to
        // check its n, its status and that its start time is positive and no later than its end
        // time.
        for (int i = 0; i < 10; i++) {
            BmgLoggerInfo info = logger.getLoggerInfo();
            info.addContent("n", i);
            logger.start(info);
            logger.end();

            BmgLoggerInfo stored = MidwareFactory.getInstance().get(info.getUniqueCode());
            assertEquals("log_finish", stored.getStatus());
            assertEquals(i, stored.getContent().get("n"));
            assertTrue(stored.getStartTime() > 0 && stored.getEndTime() >= stored.getStartTime());
        }
    }

    @Test
    void exceptionIsStoredAndStartRefusesInfoWithoutCode() throws Exception {
        IBmgLogger logger = BmgLogManager.getLogger();
        BmgLoggerInfo info = logger.getLoggerInfo();
        logger.start(info);
        logger.exception(new IllegalStateException("boom"));

        BmgLoggerInfo stored = MidwareFactory.getInstance().get(info.getUniqueCode());
        assertEquals("log_exception", stored.getStatus());
        assertEquals("boom", stored.getThrowable().getMessage());

        BmgLoggerInfo noCode = logger.getLoggerInfo();
        // An empty unique code is expected to make start throw, so such a record never gets
        // stored.
        noCode.setUniqueCode("");
        assertThrows(RuntimeException.class, () -> logger.start(noCode));
    }

    @Test
    void serverCheckProbesAndRebuildsThePoolWhenRedisRestarts() throws Exception {
        // the first write loads RedisPoolManager, which schedules the checker after
        // bmg.redis.checkStart; the checker's probe writes its key
        IBmgLogger logger = BmgLogManager.getLogger();
        logger.start(logger.getLoggerInfo());
        logger.end();
        // Waits until the probe key holds "TRUE", which shows that the checker has run against
        // this server.
        TestSupport.await("the server check's probe", () -> {
            try (Jedis jedis = new Jedis("127.0.0.1", port)) {
                return "TRUE".equals(jedis.get("AILK_REDIS_CONNECT_TEST"));
            }
        });

        // Keeps the current pool object, so the rebuild can be detected by identity rather than by
        // any change in content.
        Object pool = TestSupport.field(RedisPoolManager.class, null, "pool");
        redis.destroy();
        // waitFor makes sure the server is gone, so end meets a refused connection and is expected
        // to throw. With rebuildPoolOnError on, that failure is expected to replace the static
        // pool.
        redis.waitFor();
        logger.start(logger.getLoggerInfo());
        assertThrows(RuntimeException.class, logger::end);
        TestSupport.await("the pool's rebuild", () -> TestSupport.field(RedisPoolManager.class, null, "pool") != pool);

        // Restarts on the same port and folder. The rebuilt pool then reaches the new process, and
        // a fresh record is stored as finished.
        redis = TestSupport.startRedis(port, dir);
        BmgLoggerInfo info = logger.getLoggerInfo();
        logger.start(info);
        logger.end();
        assertEquals("log_finish", MidwareFactory.getInstance().<BmgLoggerInfo>get(info.getUniqueCode()).getStatus());
    }
}
