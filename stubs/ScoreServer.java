// Stand-in for the game's score server, kept in memory: the two pages that the MIDlet asks for.
// Start: java -cp target/classes ScoreServer [port], then point the game's http.proxyHost and
// http.proxyPort at it.
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer {

    /** Every submission kept: name, score, email and country, as the query gave them. */
    static final List<Map<String, String>> scores = new ArrayList<Map<String, String>>();

    public static void main(String[] args) throws IOException {
        System.out.println("score server on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Starts the server on the loopback port, 0 for any free one, and returns the port. */
    static int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backend/scoresubmission.asp", exchange -> {
            Map<String, String> query = query(exchange);
            Map<String, String> entry = new HashMap<String, String>();
            for (String key : new String[] {"name", "score", "email", "country"}) {
                entry.put(key, query.get(key));
            }
            synchronized (scores) {
                scores.add(entry);
            }
            answer(exchange, "OK");
        });
        server.createContext("/backend/globalhighscore.asp", exchange -> {
            int top = Integer.parseInt(query(exchange).get("top"));
            List<Map<String, String>> best;
            synchronized (scores) {
                best = new ArrayList<Map<String, String>>(scores);
            }
            best.sort((a, b) -> Integer.parseInt(b.get("score")) - Integer.parseInt(a.get("score")));
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < top; i++) {
                text.append(i == 0 ? "" : "~~");
                text.append(i < best.size() ? best.get(i).get("name") + "~~" + best.get(i).get("score") : "null~~0");
            }
            answer(exchange, text.toString());
        });
        server.start();
        return server.getAddress().getPort();
    }

    /** The query's fields, split at & and =, as the MIDlet writes them: unencoded. */
    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> fields = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String field : query == null ? new String[0] : query.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                fields.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
