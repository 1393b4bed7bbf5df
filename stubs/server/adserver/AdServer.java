// Stand-in for the ad back end, which is an outside ad service: a small HTTP server on
// 127.0.0.1 that serves the ad files in ads/ (a few header lines, an empty line, the markup)
// to the MIDlet's start splash, prints the views and clicks it is sent, and answers links and
// forms with a page that shows what it received.
// Run: java stubs/server/adserver/AdServer.java [port]   (default 8642)
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;

public final class AdServer {
    static final File ADS = new File("stubs/server/adserver/ads");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("Ad server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/download", AdServer::download);
        server.createContext("/", AdServer::page);
        server.start();
        return server;
    }

    // One options part, then one part per ad file.
    static void download(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String user = parameter(query, "user");
        System.out.println("download: app " + parameter(query, "app") + ", user " + user
                + ", reported [" + parameter(query, "log") + "]");
        ByteArrayOutputStream options = new ByteArrayOutputStream();
        new DataOutputStream(options).writeUTF(user);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        part(answer, "Content-Type: application/vnd.hovr.menu+options\nInterval: 86400\n"
                + "ConcurrentAds: 1\nMaxReports: 3\nShowAdsImmediately: true\n", options.toByteArray());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        File[] files = ADS.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            String[] ad = new String(Files.readAllBytes(file.toPath()), "UTF-8").split("\n\n", 2);
            String name = file.getName().replace(".xhtml", "");
            int count = Integer.parseInt(ad[0].replaceAll("(?s).*Count: *(\\d+).*", "$1"));
            StringBuilder ids = new StringBuilder();
            for (int i = 1; i <= count; i++) {
                ids.append(i > 1 ? "," : "").append(name).append('-').append(user).append('-').append(i);
            }
            part(answer, "Content-Type: application/vnd.hovr.binary+xhtml\n" + ad[0] + "\nTransactionIDs: "
                    + ids + "\nExpiryDate: " + (System.currentTimeMillis() + 7L * 24 * 3600 * 1000) + "\n",
                    ad[1].replace("=\"/", "=\"" + base + "/").getBytes("UTF-8"));
        }
        send(exchange, "application/octet-stream", answer.toByteArray());
    }

    static void part(ByteArrayOutputStream out, String headers, byte[] body) throws IOException {
        out.write((headers + "Content-Length: " + body.length + "\n\n").getBytes("UTF-8"));
        out.write(body);
    }

    // Any other path: a page that shows what the link or form sent.
    static void page(HttpExchange exchange) throws IOException {
        String sent = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            sent = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        }
        sent = sent == null ? "" : URLDecoder.decode(sent, "UTF-8");
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + ": " + sent);
        send(exchange, "text/html", ("<p>Thank you. " + exchange.getRequestMethod() + " "
                + exchange.getRequestURI().getPath() + " received " + sent + "</p>").getBytes("UTF-8"));
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String parameter(String query, String name) throws IOException {
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }
}
