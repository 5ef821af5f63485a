package cn.renleno.check.qrcode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import qrcodeservice.LookupServer;

/**
 * Registered codes of stubs/server/qrcodeservice/codes.tsv, the stand-in's start, and a wait for
 * answers that OkHttp posts to the main looper.
 */
public final class TestSupport {
    public static final String AKM = "https://akm.example/akm-sj-mgr/index.html#/myAkm?isScan=1&id=akm:qrcode:5c1d0e8a7b6f4e3d&cityNo=340000000000";
    public static final String AKM_ID = "340104199001010011";
    public static final String EHEALTH = "0A1B2C3D4E5F60718293A4B5C6D7E8F9:0:11223344556677889900AABBCCDDEEFF:22010001002";
    public static final String EHEALTH_ID = "220102197712120033";

    private TestSupport() {
    }

    /**
     * Starts the lookup stand-in on a free loopback port; the JVM's HTTPS proxy setting sends the
     * provider's fixed lookup URL there.
     */
    public static LookupServer startLookupStandIn() throws IOException {
        LookupServer server = LookupServer.start(0, LookupServer.DEFAULT_CODES);
        proxyTo(server.getPort());
        return server;
    }

    public static void proxyTo(int port) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}
