/*
 * Queues each request in arrival order while the handler answers from a per-path table. A test
 * sets an answer, makes the call, then takes requests one by one with next. forget clears only the
 * queued requests; answers set earlier stay in the table for the server's lifetime.
 */
package com.ai.bmg.logger;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An HTTP server on a loopback port for the tests: it keeps each request as "METHOD URI token BODY"
 * and answers with the status and body that the test set for the path (200 and an empty body else).
 */
public class RecordingServer {

    private final HttpServer server;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();

    public RecordingServer() throws Exception {
        // Port 0 lets the operating system choose a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A missing token header prints as "null", e.g. "GET /rows?id=3 null " for a GET with
            // no body.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("token") + " " + body);
            // Lookup uses the path only, so query strings do not matter; a path with no answer
            // gets status 200 and an empty body.
            Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Object[] {200, ""});
            byte[] bytes = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // An empty body is sent with length -1, meaning no body, because 0 would make the JDK
            // server use chunked encoding.
            exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void answer(String path, int status, String body) {
        answers.put(path, new Object[] {status, body});
    }

    public String next() throws Exception {
        // Waits up to ten seconds, so a call that never arrives fails the test instead of hanging
        // it.
        String request = requests.poll(10, TimeUnit.SECONDS);
        if (request == null) {
            throw new AssertionError("no request arrived");
        }
        return request;
    }

    public void forget() {
        requests.clear();
    }

    public void stop() {
        server.stop(0);
    }
}
