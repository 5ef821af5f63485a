/*
 * Stand-in for the QR-code lookup server (https://qrcode-service.example:7099/mqService/Profile/smRegist.do),
 * which can't be had here. It reads CARD_NO from the posted JSON, looks the code up in codes.tsv beside
 * this file (made-up entries: code, tab, ID card number) and answers in the ResponseModel envelope that
 * OkHttpHelper unwraps: {"isInterface":"ResponseModel","first":true,"second":{"data":{"idCardNo":...}}}.
 * An unknown code gets a payload without idCardNo; a body without CARD_NO gets first=false with the
 * reason in "fourth". The app reaches it through the JVM's https.proxyHost / https.proxyPort: this port
 * answers the CONNECT a client sends its proxy and relays the tunnel to an HTTPS server on loopback, whose
 * key and certificate (for qrcode-service.example) come from the JVM's javax.net.ssl.keyStore setting.
 * Start: java -Djavax.net.ssl.keyStore=... -Djavax.net.ssl.keyStorePassword=... -cp <test class path>
 *        qrcodeservice.LookupServer [port] [codes file]
 */
package qrcodeservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public final class LookupServer {

    public static final String PATH = "/mqService/Profile/smRegist.do";
    public static final Path DEFAULT_CODES = Paths.get("stubs/server/qrcodeservice/codes.tsv");

    private final HttpsServer server;
    private final ServerSocket proxy;

    private LookupServer(int port, HttpHandler handler) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        try {
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        server.createContext(PATH, handler);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptTunnels, "lookup-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws IOException {
        LookupServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 7099,
                args.length > 1 ? Paths.get(args[1]) : DEFAULT_CODES);
        System.out.println("lookup stand-in: HTTPS proxy on 127.0.0.1:" + server.getPort());
    }

    /**
     * Serves the codes on loopback; port 0 takes a free one (see getPort()).
     */
    public static LookupServer start(int port, Path codesFile) throws IOException {
        Map<String, String> codes = readCodes(codesFile);
        return serve(port, exchange -> answer(exchange, codes));
    }

    /**
     * Serves the handler at PATH over HTTPS, reached through the tunnel that port answers.
     */
    public static LookupServer serve(int port, HttpHandler handler) throws IOException {
        return new LookupServer(port, handler);
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
    }

    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = proxy.accept();
                new Thread(() -> tunnel(client)).start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /**
     * Skips the head of the client's CONNECT request, answers 200 and relays the bytes both ways.
     */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket https = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int matched = 0; matched < 4; ) {
                int b = in.read();
                if (b == -1) {
                    return;
                }
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> pipe(in, https));
            up.start();
            pipe(https.getInputStream(), c);
            up.join();
        } catch (IOException | InterruptedException e) {
            // the client or the server went away
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // either end closed
        }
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
