/*
 * Checks that, with the database logger chosen in the settings, finished and failed records reach
 * the HTTP server. Each must arrive as a one-element JSON array, posted to the save endpoint with
 * this service's token. The settings are written in static setup, before the Spring context and
 * the logger classes load. Requests are then taken from the recording server one at a time, in
 * arrival order.
 */
package com.ai.bmg.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bmg.logger.api.BmgLogManager;
import com.ai.bmg.logger.api.BmgLoggerInfo;
import com.ai.bmg.logger.api.IBmgLogger;
import com.ai.bmg.logger.config.TokenConfig;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** bmg.logger.impl=BmgDBLogger: records are posted to the BMG server with this service's token. */
@SpringBootTest
@AutoConfigureMockMvc
class DbLoggerTest {

    private static RecordingServer server;

    @Autowired
    private MockMvc mvc;

    @BeforeAll
    static void startServer() throws Exception {
        server = new RecordingServer();
        // Must run before the Spring context starts, because the settings are read once per JVM
        // and later changes would not be seen.
        TestSupport.set("bmg.logger.impl", "com.ai.bmg.logger.api.impl.BmgDBLogger");
        TestSupport.set("restTemplate.server.url", server.url());
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /**
     * Checks the exact prefix "POST uri token ", parses the rest as a JSON list and requires
     * exactly one record. For example, "POST /bmgLogController/saveProcessBmgLog T [{...}]" leaves
     * "[{...}]", whose single map is returned.
     */
    private static Map<String, String> record(String request) throws Exception {
        String prefix = "POST /bmgLogController/saveProcessBmgLog " + TokenConfig.getInstance().getMyToken() + " ";
        assertTrue(request.startsWith(prefix), request);
        List<Map<String, String>> records = new ObjectMapper().readValue(request.substring(prefix.length()), List.class);
        assertEquals(1, records.size());
        return records.get(0);
    }

    @Test
    void endAndExceptionArriveAtTheServer() throws Exception {
        // The controller's test endpoint finishes a record, which must be posted with isFail "0",
        // method "test" and abilityCode "testAbility".
        mvc.perform(MockMvcRequestBuilders.get("/bmgLogger/bmgLoggerController/test"));
        Map<String, String> finished = record(server.next());
        assertEquals("0", finished.get("isFail"));
        assertEquals("test", finished.get("method"));
        assertEquals("testAbility", finished.get("abilityCode"));

        IBmgLogger logger = BmgLogManager.getLogger();
        BmgLoggerInfo info = logger.getLoggerInfo();
        info.addContent("method", "query");
        // Starting a record and then failing it is expected to post it at once, with isFail "1",
        // the exception message as errorMsg and the content key carried over.
        logger.start(info);
        logger.exception(new IllegalStateException("boom"));
        Map<String, String> failed = record(server.next());
        assertEquals("1", failed.get("isFail"));
        assertEquals("boom", failed.get("errorMsg"));
        assertEquals("query", failed.get("method"));
        // Dates are compared to the second in the default time zone, so the posted startDate and
        // finishDate must be the record's own start and exception times formatted the same way.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(sdf.format(new Date(info.getExceptionTime())), failed.get("finishDate"));
        assertEquals(sdf.format(new Date(info.getStartTime())), failed.get("startDate"));
    }
}
