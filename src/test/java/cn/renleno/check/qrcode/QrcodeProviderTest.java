/*
 * Tests that reach QrcodeProvider only through AidlProviderKit, as a client app would. setUp links
 * the kit to the provider's URI and registers two IAidlCallback listeners. doAction answers
 * validity in the same call, while request with ANALYZE_QRCODE_INFO publishes a QrcodeResponse to
 * every listener. Each outcome is told apart by its errorCode: 1 and 5 for rejected input, 2 for a
 * network failure, 3 for a non-2xx reply and 4 when no card is found.
 */
package cn.renleno.check.qrcode;

import static cn.renleno.check.qrcode.TestSupport.AKM;
import static cn.renleno.check.qrcode.TestSupport.AKM_ID;
import static cn.renleno.check.qrcode.TestSupport.EHEALTH;
import static cn.renleno.check.qrcode.TestSupport.EHEALTH_ID;
import static cn.renleno.check.qrcode.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cn.renleno.common.ipc.AidlProviderKit;
import cn.renleno.common.ipc.BundleKit;
import cn.renleno.common.ipc.IAidlCallback;
import cn.renleno.common.ipc.annotates.UriInfo;
import cn.renleno.common.ipc.bean.QrcodeModel;
import cn.renleno.common.ipc.bean.QrcodeResponse;
import cn.renleno.common.ipc.contants.Action;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qrcodeservice.LookupServer;

/**
 * QrcodeProvider as another app reaches it: the binder from a query of its URI, through AidlProviderKit.
 */
@RunWith(RobolectricTestRunner.class)
public class QrcodeProviderTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own kit and fresh
     * listeners.
     */
    private final AidlProviderKit kit = new AidlProviderKit();
    private final Listener first = new Listener();
    private final Listener second = new Listener();
    private LookupServer server;

    static class Listener extends IAidlCallback.Stub {
        final List<QrcodeResponse> replies = new ArrayList<>();

        @Override
        public void response(String action, Bundle data) {
            // Only PUBLISH_QRCODE_INFO is kept. The response sits under the "value" key that
            // BundleKit uses.
            if (Action.PUBLISH_QRCODE_INFO.toString().equals(action)) {
                replies.add(data.getParcelable("value"));
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        boolean[] linked = {false};
        kit.init(RuntimeEnvironment.getApplication(), UriInfo.CN_RENLENO_CHECK_QRCODE_PROVIDERS_QRCODE_PROVIDER, () -> linked[0] = true);
        // Asserting right after init shows the link callback runs before init returns.
        assertTrue(linked[0]);
        kit.addListener(first);
        kit.addListener(second);
    }

    @After
    public void tearDown() throws Exception {
        kit.removeListener(first);
        kit.removeListener(second);
        kit.release();
        if (server != null) {
            server.stop();
        }
    }

    private boolean isValid(String code) throws Exception {
        // A null reply Bundle, or one without "value", reads as false.
        return BundleKit.getValue(kit.doAction(Action.IS_VALID_QRCODE.toString(), BundleKit.setValue(code)), false);
    }

    private QrcodeResponse analyze(String code) throws Exception {
        // The id includes the count of earlier replies (id-0, id-1, and so on). Each call
        // therefore waits for exactly the next reply and checks that it answers this request.
        int before = first.replies.size();
        kit.request(Action.ANALYZE_QRCODE_INFO.toString(), BundleKit.setValue(new QrcodeModel("id-" + before, code)));
        await(() -> first.replies.size() > before);
        QrcodeResponse reply = first.replies.get(before);
        assertEquals("id-" + before, reply.getUuid());
        return reply;
    }

    private static void assertError(int errorCode, String errorMsg, QrcodeResponse reply) {
        assertFalse(reply.isOk());
        assertEquals(errorCode, reply.getErrorCode());
        // startsWith allows extra text after the prefix, and the full message doubles as the
        // assertion's failure text.
        assertTrue(reply.getErrorMsg(), reply.getErrorMsg().startsWith(errorMsg));
    }

    @Test
    public void answersValidityAndPublishesErrorsToListeners() throws Exception {
        // Any text containing "akm" or a colon is accepted, even without a real code. Plain text
        // and the empty string are not.
        assertTrue(isValid("xx akm xx"));
        assertTrue(isValid("a:b"));
        assertFalse(isValid("hello"));
        assertFalse(isValid(""));

        Listener removed = new Listener();
        kit.addListener(removed);
        // A listener removed before any request must receive nothing; this is checked at the end.
        kit.removeListener(removed);
        assertError(5, "Qrcode为空", analyze(""));
        assertError(5, "无效二维码", analyze("hello"));
        // Without a params Bundle no QrcodeModel arrives, so error 1 is published with an empty
        // uuid. It is read at index 2 without waiting, so it is published before request returns.
        kit.request(Action.ANALYZE_QRCODE_INFO.toString());
        assertError(1, "QrcodeModel为空", first.replies.get(2));
        assertEquals("", first.replies.get(2).getUuid());
        // second received all three replies too, showing that every registered listener gets each
        // publish.
        assertEquals(3, second.replies.size());
        assertTrue(removed.replies.isEmpty());
    }

    @Test
    public void looksUpRegisteredCodesOnTheServer() throws Exception {
        server = TestSupport.startLookupStandIn();
        QrcodeResponse akm = analyze(AKM);
        assertTrue(akm.isOk());
        assertEquals(AKM_ID, akm.getCardID());
        assertEquals(EHEALTH_ID, analyze(EHEALTH).getCardID());
        // Unregistered codes of both kinds answer error 4, because the lookup returns no idCardNo.
        assertError(4, "idCardNo为空", analyze("akm:qrcode:unregistered"));
        assertError(4, "idCardNo为空", analyze("00:unregistered"));
    }

    @Test
    public void failedLookupsGiveNetworkAndServerErrors() throws Exception {
        server = TestSupport.startLookupStandIn();
        // Stopping the server leaves the proxy port closed, so the connection fails and error 2 is
        // reported for both kinds.
        server.stop();
        assertError(2, "网络异常", analyze(AKM));
        assertError(2, "网络异常", analyze(EHEALTH));

        // Answering every exchange with status 500 and no body yields error 3, with the HTTP code
        // included in the message.
        server = LookupServer.serve(0, exchange -> exchange.sendResponseHeaders(500, -1));
        // The proxy must be pointed again because this new server listens on a different port.
        TestSupport.proxyTo(server.getPort());
        assertError(3, "服务器响应失败 CODE:500", analyze(AKM));
        assertError(3, "服务器响应失败 CODE:500", analyze(EHEALTH));
    }
}
