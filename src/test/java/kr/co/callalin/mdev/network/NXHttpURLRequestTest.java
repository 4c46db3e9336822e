/*
 * Exercises NXHttpURLRequest against ToyStubServer. The first request is a GET whose Cookie header
 * the route echoes in its body; the second goes to a path with no route. Each delegate field keeps
 * only the latest callback of its kind, and nothing waits after exec. So the assertions rely on
 * exec having delivered its callbacks before it returns.
 */
package kr.co.callalin.mdev.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callalin.stub.server.Reply;
import com.callalin.stub.server.ToyStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NXHttpURLRequestTest {

    /**
     * Overwritten by each onComplete, so after the second exec it holds the 404 result.
     */
    private NXHttpURLRequestResult result;
    private Exception error;
    private int receivedBytes;

    private final NXHttpURLRequestDelegate delegate = new NXHttpURLRequestDelegate() {
        @Override
        public void onDataReceive(byte[] bytes, int totalSize, int currentSize) {
            // Keeps the latest progress count; after a complete body it equals the body length.
            receivedBytes = currentSize;
        }

        @Override
        public void onComplete(NXHttpURLRequestResult r) {
            result = r;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }
    };

    /**
     * Stops the server after each test so the next start begins fresh.
     */
    @After
    public void stopServer() {
        ToyStubServer.stop();
    }

    @Test
    public void getReachesTheStandInServerAndHandsTheAnswerToTheDelegate() throws Exception {
        ToyStubServer server = ToyStubServer.start();
        // The route copies the Cookie header into Token, so sending "abc" yields {"Token":"abc"}.
        server.routes().plain("GET", "/ui-test/token.json", call -> Reply.raw(200, "{\"Token\":\"" + call.header("Cookie") + "\"}"));

        // The request names the host partner.example, yet this server's route answers it, as the
        // assertions below show.
        NXHttpURLRequest request = new NXHttpURLRequest("GET", delegate, "https://partner.example/ui-test/token.json", -10);
        request.setHeader("Cookie", "abc");
        request.exec();

        assertNull(error);
        assertFalse(result.bErr);
        assertEquals(200, result.httpStatus);
        assertEquals("{\"Token\":\"abc\"}", new String(result.bytes, StandardCharsets.UTF_8));
        assertEquals(result.bytes.length, receivedBytes);

        // An HTTP error status still completes, marked as an error.
        new NXHttpURLRequest("GET", delegate, "https://partner.example/ui-test/missing.json", -10).exec();
        assertTrue(result.bErr);
        assertEquals(404, result.httpStatus);
    }
}
