/*
 * Stand-in for the QR-code lookup server (http://qrcode-service.example:7099/mqService/Profile/smRegist.do),
 * which can't be had here. It reads CARD_NO from the posted JSON, looks the code up in codes.tsv beside
 * this file (made-up entries: code, tab, ID card number) and answers in the ResponseModel envelope that
 * OkHttpHelper unwraps: {"isInterface":"ResponseModel","first":true,"second":{"data":{"idCardNo":...}}}.
 * An unknown code gets a payload without idCardNo; a body without CARD_NO gets first=false with the
 * reason in "fourth". The app reaches it through the JVM's http.proxyHost / http.proxyPort, so it
 * serves the absolute-form request line a proxy receives.
 * Start: java -cp <test class path> qrcodeservice.LookupServer [port] [codes file]
 */
package qrcodeservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class LookupServer {

    public static final String PATH = "/mqService/Profile/smRegist.do";
    public static final Path DEFAULT_CODES = Paths.get("stubs/server/qrcodeservice/codes.tsv");

    private LookupServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 7099,
                args.length > 1 ? Paths.get(args[1]) : DEFAULT_CODES);
        System.out.println("lookup stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Serves on loopback; port 0 takes a free one (see getAddress()).
     */
    public static HttpServer start(int port, Path codesFile) throws IOException {
        Map<String, String> codes = readCodes(codesFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> answer(exchange, codes));
        server.start();
        return server;
    }

    static Map<String, String> readCodes(Path codesFile) throws IOException {
        Map<String, String> codes = new HashMap<>();
        for (String line : Files.readAllLines(codesFile, StandardCharsets.UTF_8)) {
            int tab = line.indexOf('\t');
            if (!line.startsWith("#") && tab > 0) {
                codes.put(line.substring(0, tab), line.substring(tab + 1).trim());
            }
        }
        return codes;
    }

    private static void answer(HttpExchange exchange, Map<String, String> codes) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("isInterface", "ResponseModel");
        String code = null;
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement request = JsonParser.parseReader(body);
            JsonElement cardNo = request.isJsonObject() ? request.getAsJsonObject().get("CARD_NO") : null;
            code = cardNo != null && cardNo.isJsonPrimitive() ? cardNo.getAsString() : null;
        } catch (RuntimeException e) {
            // not JSON: answered below as a request without CARD_NO
        }
        if (code == null) {
            envelope.addProperty("first", false);
            envelope.addProperty("fourth", "CARD_NO为空");
        } else {
            JsonObject data = new JsonObject();
            if (codes.containsKey(code)) {
                data.addProperty("idCardNo", codes.get(code));
            }
            JsonObject second = new JsonObject();
            second.add("data", data);
            envelope.addProperty("first", true);
            envelope.add("second", second);
        }
        byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
