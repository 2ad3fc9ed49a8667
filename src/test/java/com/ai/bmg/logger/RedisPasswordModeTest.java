/*
 * Runs one password-protected Redis node and gives the settings its password in encrypted form. It
 * then checks that a logged record and the server check's probe key both get written. Since the
 * node requires a password for commands, each write shows that the decrypted password was used.
 */
package com.ai.bmg.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.bmg.logger.api.BmgLogManager;
import com.ai.bmg.logger.api.BmgLoggerInfo;
import com.ai.bmg.logger.api.IBmgLogger;
import com.ai.bmg.logger.cache.MidwareFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/** A single Redis node with requirepass; the settings hold the password RC2-encrypted. */
class RedisPasswordModeTest {

    // "secret", made by the README's openssl command
    private static final String ENCRYPTED = "bzbEOmzFaJ4=";

    private static int port;
    private static Process redis;

    @BeforeAll
    static void startRedis() throws Exception {
        port = TestSupport.freePort();
        redis = TestSupport.startRedis(port, TestSupport.tempDir(), "--requirepass", "secret");
        TestSupport.set("spring.redis.port", String.valueOf(port));
        TestSupport.set("spring.redis.password", ENCRYPTED);
        // The pool is rebuilt on error, and the checker is scheduled after bmg.redis.checkStart,
        // here 1, so the probe can appear within the wait below.
        TestSupport.set("bmg.redis.rebuildPoolOnError", "true");
        TestSupport.set("bmg.redis.checkStart", "1");
    }

    @AfterAll
    static void stopRedis() {
        redis.destroy();
    }

    @Test
    void poolAndServerCheckAuthenticate() throws Exception {
        IBmgLogger logger = BmgLogManager.getLogger();
        BmgLoggerInfo info = logger.getLoggerInfo();
        logger.start(info);
        logger.end();
        // The finished record is expected under its unique code with status log_finish.
        assertEquals("log_finish", MidwareFactory.getInstance().<BmgLoggerInfo>get(info.getUniqueCode()).getStatus());

        // The probe key is written by the checker, not by the test; reading it needs auth, and
        // await retries every 100 ms, up to 100 times.
        TestSupport.await("the server check's probe", () -> {
            try (Jedis jedis = new Jedis("127.0.0.1", port)) {
                jedis.auth("secret");
                return "TRUE".equals(jedis.get("AILK_REDIS_CONNECT_TEST"));
            }
        });
    }
}
