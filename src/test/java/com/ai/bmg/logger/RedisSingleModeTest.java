package com.ai.bmg.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.bmg.logger.api.BmgLoggerInfo;
import com.ai.bmg.logger.cache.MidwareFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** The default mode: the middleware logger on a single Redis node. */
@SpringBootTest
@AutoConfigureMockMvc
class RedisSingleModeTest {

    private static Process redis;

    @Autowired
    private MockMvc mvc;

    @BeforeAll
    static void startRedis() throws Exception {
        int port = TestSupport.freePort();
        redis = TestSupport.startRedis(port, TestSupport.tempDir());
        TestSupport.set("spring.redis.port", String.valueOf(port));
    }

    @AfterAll
    static void stopRedis() {
        redis.destroy();
    }

    @Test
    void controllerTestCallStoresRecordInRedis() throws Exception {
        String answer = mvc.perform(MockMvcRequestBuilders.get("/bmgLogger/bmgLoggerController/test"))
                .andReturn().getResponse().getContentAsString();
        assertEquals("1", answer);

        BmgLoggerInfo info = MidwareFactory.getInstance().get("123");
        assertEquals("log_finish", info.getStatus());
        assertEquals("test", info.getContent().get("method"));
    }
}
