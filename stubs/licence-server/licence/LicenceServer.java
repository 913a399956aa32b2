// Stand-in for the licence server, which can't be reached from here. It is not part of the app:
// tests and the README's run start it on 127.0.0.1. It answers api-verify with no "data" object,
// so every key is refused. It keeps the raw query of the last request for the tests to read.
package licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class LicenceServer {
    private final HttpServer server;
    private volatile String lastQuery;

    public LicenceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/project/attendence/api-verify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                lastQuery = exchange.getRequestURI().getRawQuery();
                String key = "";
                if (lastQuery != null) {
                    for (String pair : lastQuery.split("&")) {
                        if (pair.startsWith("key=")) {
                            key = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                        }
                    }
                }
                String body = "{\"status\":false,\"message\":\"License key '"
                        + key.replace("\\", "\\\\").replace("\"", "\\\"") + "' is not valid\"}";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
    }

    /** The address to give MainActivity.server. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String lastQuery() {
        return lastQuery;
    }

    public void stop() {
        server.stop(0);
    }
}
