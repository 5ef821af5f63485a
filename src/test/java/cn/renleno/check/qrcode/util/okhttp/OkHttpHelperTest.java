/*
 * Tests OkHttpHelper's shared instance against a MockWebServer on loopback whose bodies use a JSON
 * envelope with "isInterface", "first", "second" and "fourth" members. Each test queues responses,
 * starts asynchronous GET, form POST or JSON POST calls, and waits with await until the shared
 * results list reaches the expected size, because the callbacks run off the test thread. Each
 * Recorder is created as an anonymous subclass ({}), so its type argument is kept in the
 * subclass's generic superclass, where reflection can read it; the typed payload assertions depend
 * on this.
 */
package cn.renleno.check.qrcode.util.okhttp;

import static cn.renleno.check.qrcode.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * OkHttpHelper against a loopback backend that answers in the ResponseModel envelope.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpHelperTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server, started
     * in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Tests read outcomes by position, so the counts matter: a success adds two entries, while an
     * error or a failure adds one.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * The target of an object payload; its field names match the JSON keys "name" and "n".
     */
    static class Card {
        String name;
        int n;
    }

    /** Records the outcome: the payload, then the md5; or "error:code:message"; or "failure:message". */
    class Recorder<T> extends SimpleCallBack<T> {
        @Override
        public void onSuccess(Request request, Response response, T t, String md5) {
            // The payload goes first and the md5 argument second, so results.get(1) after the
            // first call is the md5.
            results.add(t);
            results.add(md5);
        }

        @Override
        public void onError(Response response, int code, Exception e) {
            // e can be null, as with the HTTP 500 below, which is recorded as "error:500:null".
            results.add("error:" + code + ":" + (e == null ? null : e.getMessage()));
        }

        @Override
        public void onFailure(Request request, Exception e) {
            results.add("failure:" + e.getMessage());
        }
    }

    /**
     * rest must be comma-separated JSON members without braces; for example, "\"first\":true"
     * gives {"isInterface":"ResponseModel","first":true}.
     */
    private static MockResponse envelope(String rest) {
        return new MockResponse().setBody("{\"isInterface\":\"ResponseModel\"," + rest + "}");
    }

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void getFormAndJsonPostDeliverTheTypedPayload() throws Exception {
        server.enqueue(envelope("\"first\":true,\"second\":\"hello\""));
        OkHttpHelper.getInstance().get(server.url("/a").toString(), new Recorder<String>() {});
        await(() -> results.size() == 2);
        assertEquals("hello", results.get(0));
        assertEquals("5d41402abc4b2a76b9719d911017c592", results.get(1));
        // takeRequest hands back requests in arrival order, so this is the GET to /a.
        assertEquals("GET", server.takeRequest().getMethod());

        server.enqueue(envelope("\"first\":true,\"second\":{\"name\":\"x\",\"n\":2}"));
        Map<String, String> form = new HashMap<>();
        form.put("k", "v");
        // Recorder<Card> makes the helper parse the "second" object into a Card, whose n is 2
        // here.
        OkHttpHelper.getInstance().post(server.url("/b").toString(), form, new Recorder<Card>() {});
        await(() -> results.size() == 4);
        assertEquals(2, ((Card) results.get(2)).n);
        assertEquals("k=v", server.takeRequest().getBody().readUtf8());

        server.enqueue(envelope("\"first\":true,\"second\":[{\"name\":\"y\",\"n\":3}]"));
        // OverNumCallBack is given "extra" at construction and hands it back with the parsed list;
        // its onSuccess adds a single entry, so the size goes from 4 to 5.
        OkHttpHelper.getInstance().postJson(server.url("/c").toString(), Collections.singletonMap("CARD_NO", "akm"),
                new OverNumCallBack<String, List<Card>>("extra") {
                    @Override
                    public void onSuccess(String extra, List<Card> cards) {
                        results.add(extra + ":" + cards.get(0).name);
                    }

                    @Override
                    public void onFail() {
                        results.add("fail");
                    }
                });
        await(() -> results.size() == 5);
        assertEquals("extra:y", results.get(4));
        RecordedRequest json = server.takeRequest();
        assertEquals("{\"CARD_NO\":\"akm\"}", json.getBody().readUtf8());
        // The check uses startsWith because a charset parameter may follow the media type.
        assertTrue(json.getHeader("Content-Type").startsWith("application/json"));
    }

    @Test
    public void backendAndHttpErrorsGoToOnError() throws Exception {
        // All four responses are queued at once and served in order; each await lets the previous
        // call finish before the next starts, so call /a gets the first response, /b the second,
        // and so on.
        server.enqueue(envelope("\"first\":false,\"fourth\":\"no such card\""));
        server.enqueue(new MockResponse().setResponseCode(500));
        // "first" is true but "second" is null, which still goes to onError with code 200 and a
        // message starting with the prefix checked below.
        server.enqueue(envelope("\"first\":true,\"second\":null"));
        // A body that is not an envelope reaches onSuccess as the raw string, which adds two
        // entries and brings the total to 5.
        server.enqueue(new MockResponse().setBody("plain text"));
        OkHttpHelper.getInstance().get(server.url("/a").toString(), new Recorder<String>() {});
        await(() -> results.size() == 1);
        OkHttpHelper.getInstance().get(server.url("/b").toString(), new Recorder<String>() {});
        await(() -> results.size() == 2);
        OkHttpHelper.getInstance().get(server.url("/c").toString(), new Recorder<Card>() {});
        await(() -> results.size() == 3);
        OkHttpHelper.getInstance().get(server.url("/d").toString(), new Recorder<String>() {});
        await(() -> results.size() == 5);
        assertEquals("error:200:no such card", results.get(0));
        assertEquals("error:500:null", results.get(1));
        assertTrue(((String) results.get(2)).startsWith("error:200:error：后台接口属性first为true"));
        assertEquals("plain text", results.get(3));
    }

    @Test
    public void cancelCallCancelsThePendingTaggedCall() throws Exception {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        OkHttpHelper.getInstance().get(server.url("/slow").toString(), "tag", new Recorder<String>() {});
        // This blocks until the request has reached the server, so the cancel below hits a call
        // that is in flight.
        server.takeRequest();
        OkHttpHelper.cancelCall("tag");
        await(() -> results.size() == 1);
        // the server never answers, so only the cancel ends the call
        assertTrue(((String) results.get(0)).startsWith("failure:"));
    }
}
