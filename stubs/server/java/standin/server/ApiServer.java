/*
 * Stand-in for the shop's API server (api.php), not the real server. A small working replacement
 * for runs and tests: JDK HttpServer on 127.0.0.1, one route per ApiClient path (query r=...; a POST's
 * form fields join the query's), keeping each request's URL (requestUris),
 * plus the captcha image (r=/account/seccode), the plain pages of the seed (/agreement.html, ...),
 * the Tenpay WAP page and solid-colour PNGs for /img/... and the payment icons (/<payment code>).
 * State lives in memory (see Store), seeded from stubs/server/seed.json (or the file named by
 * -Dstandin.seed; else seed.json on the class path). Run alone: main [port] prints the api.url value and serves until killed.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public final class ApiServer {

    private final HttpServer http;
    private final Store store;
    private final List<String> requestUris = Collections.synchronizedList(new ArrayList<String>());

    private ApiServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts on 127.0.0.1 at the port (0 = a free one) and returns the running server. */
    public static ApiServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            Path file = Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json"));
            Store store;
            try (InputStream seed = Files.exists(file) ? Files.newInputStream(file)
                    : ApiServer.class.getResourceAsStream("/seed.json")) {
                if (seed == null) throw new IOException("seed not found: " + file.toAbsolutePath());
                store = new Store(new InputStreamReader(seed, StandardCharsets.UTF_8));
            }
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ApiServer server = new ApiServer(http, store);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The value for the api.url setting: http://127.0.0.1:port/api.php */
    public String url() {
        return base() + "/api.php";
    }

    public Store store() {
        return store;
    }

    /** The URL of each request so far, path and query as sent. */
    public List<String> requestUris() {
        return requestUris;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (Boolean.getBoolean("standin.trace")) System.out.println("API " + exchange.getRequestURI());
            requestUris.add(exchange.getRequestURI().toString());
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) body.write(buffer, 0, n);
                params.putAll(query(new String(body.toByteArray(), StandardCharsets.UTF_8)));
            }
            if (path.equals("/api.php") && "/account/seccode".equals(params.get("r"))) {
                captcha(exchange, params.get("token"));
            } else if (path.equals("/api.php")) {
                send(exchange, 200, "application/json; charset=UTF-8",
                        store.call(params.get("r"), params, base()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") || store.isPaymentCode(path.substring(1))) {
                send(exchange, 200, "image/png", solidPng(path));
            } else if (path.equals("/pay/tenpaywap.html")) {
                page(exchange, "财付通支付", "订单 " + params.get("order") + "，应付 ￥" + params.get("amount")
                        + "。这是支付网关的替身页面，不会完成支付。");
            } else if (path.endsWith(".html") && store.page(path.substring(1, path.length() - 5)) != null) {
                Store.Page page = store.page(path.substring(1, path.length() - 5));
                page(exchange, page.title, page.body);
            } else {
                send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The query's parameters, decoded (the app's client sends every value percent-encoded). */
    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                params.put(key, value);
            }
        }
        return params;
    }

    private void captcha(HttpExchange exchange, String token) throws IOException {
        String code;
        try {
            code = store.newCaptcha(token);
        } catch (Store.Refusal refusal) {
            send(exchange, 403, "text/plain; charset=UTF-8", refusal.getMessage().getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2E8));
        g.fillRect(0, 0, 120, 44);
        Random random = new Random();
        g.setStroke(new BasicStroke(1f));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(0xC8C8C0));
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(0x20 + random.nextInt(0x40), 0x30 + random.nextInt(0x30), 0x60 + random.nextInt(0x60)));
            g.drawString(String.valueOf(code.charAt(i)), 8 + i * 27, 33 + random.nextInt(5) - 2);
        }
        g.dispose();
        send(exchange, 200, "image/png", png(image));
    }

    /** A square of one colour, picked from the path, so each image looks the same every time. */
    private static byte[] solidPng(String path) throws IOException {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xFFFF) / 65536f, 0.45f, 0.9f));
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void page(HttpExchange exchange, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
                + "<body><h1>" + escape(title) + "</h1><p>" + escape(body) + "</p></body></html>";
        send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
