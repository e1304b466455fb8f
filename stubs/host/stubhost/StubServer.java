package stubhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the app's server, which can't be had here. It serves, on loopback over plain HTTP,
 * the config and module pages kept in stubs/server:
 *   GET /{app id}/qry?hs=...  the config file with err "0", when the app id is the config's "app"
 *                             and hs is the SHA-512 hex of the config's "seed" + "|" + today as
 *                             yyyyMd; otherwise a non-zero err and an HTML errmsg with a link
 *   GET /{app id}/{module}    pages/{module}.html, or the file pages/{module} (images); else 404
 * In served texts "${host}" stands for the host and port that the request was sent to.
 * Tests and the start run it in-process (start, useConfig); on its own, from the project's root:
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubhost.StubServer
 *   [-Dexec.args="PORT CONFIG-FILE"]
 */
public final class StubServer {

    /** The port that res/values/strings.xml names in app_domain_tld. */
    public static final int PORT = 18731;
    public static final Path DEFAULT_CONFIG = Paths.get("stubs", "server", "config.json");

    private static final Path PAGES = Paths.get("stubs", "server", "pages");
    private static HttpServer server;
    private static volatile Path config = DEFAULT_CONFIG;

    public static void main(String[] args) throws Exception {
        if (args.length > 1) {
            useConfig(Paths.get(args[1]));
        }
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Stub server on http://127.0.0.1:" + server.getAddress().getPort() + "/ with " + config);
    }

    public static synchronized void start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StubServer::handle);
            server.start();
        }
    }

    /** The config file that later queries are answered from. */
    public static void useConfig(Path file) {
        config = file;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String[] parts = exchange.getRequestURI().getPath().split("/");
        int status = 404;
        String type = "text/plain; charset=utf-8";
        byte[] body = "Not found".getBytes(StandardCharsets.UTF_8);
        try {
            JSONObject json = new JSONObject(readText(config, host));
            boolean ownApp = parts.length == 3 && parts[1].equals(json.getString("app"));
            if (parts.length == 3 && parts[2].equals("qry")) {
                status = 200;
                type = "application/json; charset=utf-8";
                body = answerQuery(json, ownApp, queryParam(exchange.getRequestURI().getRawQuery(), "hs"))
                        .getBytes(StandardCharsets.UTF_8);
            } else if (ownApp) {
                Path page = PAGES.resolve(parts[2] + ".html");
                if (Files.isRegularFile(page)) {
                    status = 200;
                    type = "text/html; charset=utf-8";
                    body = readText(page, host).getBytes(StandardCharsets.UTF_8);
                } else if (Files.isRegularFile(PAGES.resolve(parts[2]))) {
                    status = 200;
                    type = Files.probeContentType(PAGES.resolve(parts[2]));
                    body = Files.readAllBytes(PAGES.resolve(parts[2]));
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String answerQuery(JSONObject json, boolean ownApp, String hash) throws Exception {
        String seed = (String) json.remove("seed");
        String today = new SimpleDateFormat("yyyyMd").format(new Date());
        String storeLink = "<a href=\"" + json.getString("marketurl") + "\">the store</a>";
        if (!ownApp) {
            return new JSONObject().put("err", "2")
                    .put("errmsg", "This app is not served here. Look for it in " + storeLink + ".").toString();
        }
        if (!sha512Hex(seed + "|" + today).equals(hash)) {
            return new JSONObject().put("err", "1")
                    .put("errmsg", "This copy of the app could not be verified. Get the latest version from "
                            + storeLink + ".").toString();
        }
        return json.put("err", "0").toString();
    }

    /** The server's own digest, not the app's HashUtil, so that a fault in the app's hash shows. */
    private static String sha512Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String queryParam(String rawQuery, String name) throws Exception {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals(name)) {
                    return URLDecoder.decode(nameValue[1], "UTF-8");
                }
            }
        }
        return "";
    }

    private static String readText(Path file, String host) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("${host}", host);
    }
}
