// Stand-in for the BMG server that BmgDBLogger posts its records to; that server is not part of
// this project. Run: java stubs/BmgLogServer.java PORT FILE
// It listens on 127.0.0.1:PORT, accepts POST /bmgLogController/saveProcessBmgLog (a JSON array of
// records), appends each record with the token header it came with as a line to FILE, prints the
// line, and answers 200 with the number of records kept. Any other request gets 404.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BmgLogServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String file = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())
                    || !"/bmgLogController/saveProcessBmgLog".equals(exchange.getRequestURI().getPath())) {
                answer(exchange, 404, "no such call");
                return;
            }
            String token = exchange.getRequestHeaders().getFirst("token");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> records = records(body);
            synchronized (BmgLogServer.class) {
                try (Writer out = new FileWriter(file, StandardCharsets.UTF_8, true)) {
                    for (String record : records) {
                        String line = "token=" + token + " " + record;
                        out.write(line + "\n");
                        System.out.println(line);
                    }
                }
            }
            answer(exchange, 200, String.valueOf(records.size()));
        });
        server.start();
        System.out.println("BmgLogServer listening on 127.0.0.1:" + port + ", keeping records in " + file);
    }

    /** The objects at the top level of a JSON array, as text. */
    static List<String> records(String json) {
        List<String> records = new ArrayList<>();
        int depth = 0;
        int start = -1;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                if (depth++ == 1) {
                    start = i;
                }
            } else if ((c == '}' || c == ']') && --depth == 1) {
                records.add(json.substring(start, i + 1));
            }
        }
        return records;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
