/*
 * Drives RestTemplateClient's static calls against RecordingServer. Each call is checked on what
 * it returns and on the exact request it produced: method, URI, token header and body.
 * Controller-based calls are expected to send the token from TokenConfig, while calls with a full
 * URL send none, which shows as "null". Queued requests are cleared before each test, so next
 * returns the call just made, while answers set by earlier tests stay active.
 */
package com.ai.bmg.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bmg.logger.client.BmgControllerEnum;
import com.ai.bmg.logger.client.RestTemplateClient;
import com.ai.bmg.logger.config.TokenConfig;
import com.ai.bmg.logger.util.CustomException;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** RestTemplateClient's calls against a server on a loopback port. */
class RestTemplateClientTest {

    private static RecordingServer server;
    private static String token;

    /**
     * Public fields and the default constructor let getList bind each JSON row to this class.
     */
    public static class Row {
        public String name;
        public int n;
    }

    @BeforeAll
    static void startServer() throws Exception {
        server = new RecordingServer();
        // Set before TokenConfig and the client are first used, because the server URL is read
        // from the settings once.
        TestSupport.set("restTemplate.server.url", server.url());
        token = TokenConfig.getInstance().getMyToken();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void forgetEarlierRequests() {
        server.forget();
    }

    @Test
    void controllerWritesCarryTheToken() throws Exception {
        server.answer("/bmgLogController/saveRows", 200, "2");
        // A list is posted as a JSON array, and the server's plain body "2" comes back as the
        // result.
        assertEquals("2", RestTemplateClient.modList(BmgControllerEnum.bmgLogController, "saveRows",
                Arrays.asList(Collections.singletonMap("a", 1), Collections.singletonMap("a", 2))));
        assertEquals("POST /bmgLogController/saveRows " + token + " [{\"a\":1},{\"a\":2}]", server.next());

        server.answer("/domainController/delRow/a/5", 200, "true");
        // del adds each extra argument as a path segment, so "a" and 5 give /delRow/a/5, and the
        // answer "true" becomes true.
        assertTrue(RestTemplateClient.del(BmgControllerEnum.domainController, "delRow", "a", 5));
        assertEquals("DELETE /domainController/delRow/a/5 " + token + " ", server.next());

        // With no answer set, the empty 200 reply is expected to make delete return "ok".
        assertEquals("ok", RestTemplateClient.delete(BmgControllerEnum.domainController, "delRow", 6));
        assertEquals("DELETE /domainController/delRow/6 " + token + " ", server.next());
        // A 404 is expected to come back as the body text "no such row" rather than as an
        // exception.
        server.answer("/domainController/delRow/7", 404, "no such row");
        assertEquals("no such row", RestTemplateClient.delete(BmgControllerEnum.domainController, "delRow", 7));
    }

    @Test
    void controllerReadsBuildTheQueryAndConvertRows() throws Exception {
        server.answer("/domainController/getRow", 200, "{\"name\":\"x\",\"n\":7}");
        Map<String, Object> param = Collections.singletonMap("id", 7);
        Map<?, ?> one = RestTemplateClient.getOne(BmgControllerEnum.domainController, "getRow", param, Map.class);
        assertEquals("x", one.get("name"));
        assertEquals("GET /domainController/getRow?id=7 " + token + " ", server.next());

        server.answer("/domainController/listRows", 200, "[{\"name\":\"x\",\"n\":1},{\"name\":\"y\",\"n\":2}]");
        Map<String, Object> params = new LinkedHashMap<>();
        // A list parameter is joined with commas and parameters keep map order, giving
        // ?ids=1,2,3&name=x; the LinkedHashMap fixes that order.
        params.put("ids", Arrays.asList(1, 2, 3));
        params.put("name", "x");
        List<Row> rows = RestTemplateClient.getList(BmgControllerEnum.domainController, "listRows", params, Row.class);
        assertEquals("GET /domainController/listRows?ids=1,2,3&name=x " + token + " ", server.next());
        assertEquals(2, rows.size());
        assertEquals("y", rows.get(1).name);
        assertEquals(2, rows.get(1).n);

        // A parameter holding an empty list is expected to make getList return null.
        assertNull(RestTemplateClient.getList(BmgControllerEnum.domainController, "listRows",
                Collections.singletonMap("ids", Collections.emptyList()), Row.class));
    }

    @Test
    void pathCallsAndErrorStatuses() throws Exception {
        server.answer("/rows", 200, "{\"n\":3}");
        // A full URL sends no token, and the JSON body {"n":3} comes back as a map equal to {n=3}.
        assertEquals(Collections.singletonMap("n", 3), RestTemplateClient.get(server.url() + "/rows", Collections.singletonMap("id", 3)));
        assertEquals("GET /rows?id=3 null ", server.next());

        assertEquals("{\"n\":3}", RestTemplateClient.post(server.url() + "/rows", Collections.singletonMap("n", 3)));
        assertEquals("POST /rows null {\"n\":3}", server.next());

        assertEquals(true, RestTemplateClient.put(server.url() + "/rows", Collections.singletonMap("n", 4)));
        assertEquals("PUT /rows null {\"n\":4}", server.next());

        // delete with a full URL appends its parameters as one key=value path segment, giving
        // /rows/id=7 instead of a query string.
        assertEquals(true, RestTemplateClient.delete(server.url() + "/rows", Collections.singletonMap("id", 7)));
        assertEquals("DELETE /rows/id=7 null ", server.next());

        // A 500 goes through the error handler, so getOne throws CustomException carrying the
        // body. put to the same failing path is expected to report false instead.
        server.answer("/domainController/broken", 500, "database down");
        CustomException e = assertThrows(CustomException.class, () -> RestTemplateClient.getOne(
                BmgControllerEnum.domainController, "broken", null, Map.class));
        assertEquals("database down", e.getBody());
        assertEquals(false, RestTemplateClient.put(server.url() + "/domainController/broken", null));
        // An empty URL is expected to throw instead of returning a value.
        assertThrows(Exception.class, () -> RestTemplateClient.get("", null));
    }
}
