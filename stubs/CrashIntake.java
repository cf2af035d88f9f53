import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the crash intake server that ACRA's HttpSender posts to (the real one can't be had
 * here). It accepts a JSON report by POST with HTTP basic auth, keeps it in {@link #reports} and
 * prints it; anything else is refused (401 without the right credentials, 405 for other methods,
 * 400 for a body that is not a JSON object).
 *
 * <p>Start: {@code java stubs/CrashIntake.java [port] [login] [password]}, by default on
 * 127.0.0.1:8089 with the credentials of src/main/res/values/crash_reporting.xml.
 */
public final class CrashIntake {
    /** The bodies of the reports accepted so far, oldest first. */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final String expectedAuth;

    public CrashIntake(int port, String login, String password) throws IOException {
        expectedAuth = "Basic " + Base64.getEncoder()
                .encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (!expectedAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else if (!body.strip().startsWith("{") || !body.strip().endsWith("}")) {
            status = 400;
        } else {
            reports.add(body);
            System.out.println("Crash report on " + exchange.getRequestURI() + ": " + body);
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String login = args.length > 1 ? args[1] : "todone";
        String password = args.length > 2 ? args[2] : "todone-crash-intake";
        new CrashIntake(port, login, password);
        System.out.println("Crash intake stand-in listening on http://127.0.0.1:" + port + "/");
    }
}
