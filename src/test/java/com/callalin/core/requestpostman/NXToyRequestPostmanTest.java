/*
 * Sends real requests through NXToyRequestPostman to a local stub server under Robolectric and
 * checks the result objects the listener receives. setUp initializes the postman, preferences and
 * session, sets the ko_KR locale and a service id, then starts the server and saves a signed-in
 * session for a new stub account. Requests therefore go out with that account's npsn and a token
 * the stub issued. The nested request classes are built the way the program's requests are:
 * method, path, optional headers, body and result class. The tests cover the Bolt, push and store
 * families, the sync path, each failure shape and the refresh of an expired token.
 */
package com.callalin.core.requestpostman;

import static kr.co.callalin.npaccount.HubTestBase.idle;
import static kr.co.callalin.npaccount.HubTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.stub.server.Reply;
import com.callalin.stub.server.ToyStubServer;
import com.callalin.stub.server.ToyStubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.npaccount.plate.request.deprecated.NXToyGetSvcInfoForCSRequest;

@RunWith(RobolectricTestRunner.class)
public class NXToyRequestPostmanTest {

    /** The answer shape of the test paths below. */
    public static class EchoResult extends NXToyResult {
        /**
         * Filled from the answer's result object. Each route below puts what it echoes back into
         * name.
         */
        public ResultSet result = new ResultSet();

        public class ResultSet extends NXClassInfo {
            public String name;
        }
    }

    /** A Bolt request to a test path, encrypted with one type both ways. */
    static class TestBoltRequest extends NXToyBoltRequest {
        /**
         * One crypto type for both directions lets each test route be declared with a matching
         * pair. The body always sends name "bolt", which the NPSN route echoes.
         */
        TestBoltRequest(String path, NXToyCryptoType type) {
            setMethod(NXToyRequestMethod.POST);
            addPathToURI(path);
            encryptType = type;
            decryptType = type;
            setRequestHeader();
            Map<String, Object> body = new HashMap<>();
            body.put("name", "bolt");
            setMessageBody(body);
            setResultClass(EchoResult.class);
        }
    }

    /**
     * The push route echoes pushToken back as name, so the result shows that the body arrived.
     */
    static class TestPushRequest extends NXToyPushRequest {
        TestPushRequest() {
            setMethod(NXToyRequestMethod.POST);
            addPathToURI("/test/push");
            Map<String, Object> body = new HashMap<>();
            body.put("pushToken", "push-token-1");
            setMessageBody(body);
            setResultClass(EchoResult.class);
        }
    }

    static class TestStoreRequest extends NXToyStoreRequest {
        TestStoreRequest() {
            setMethod(NXToyRequestMethod.POST);
            addPathToURI("/test/stamp");
            Map<String, Object> header = new HashMap<>();
            // The ticket travels as a message header, separate from the body. The store route
            // answers with header and stamp_id joined by "/", and the space in "s 9" shows the
            // parameter arrives intact.
            header.put(X_TOY_TICKET_HEADER_FIELD_NAME, "ticket-1");
            putMessageHeader(header);
            Map<String, Object> body = new HashMap<>();
            body.put("stamp_id", "s 9");
            setMessageBody(body);
            setResultClass(EchoResult.class);
        }
    }

    private ToyStubServer server;
    private ToyStubState.Account account;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Each singleton gets the Robolectric application before use. The session manager must be
        // initialized before its session is filled and saved below.
        NXToyRequestPostman.getInstance().initialize(app);
        NXToyCommonPreferenceController.getInstance().initialize(app);
        NXToyCommonPreferenceController.getInstance().setLocale("ko_KR");
        NXToySessionManager.getInstance().initialize(app);
        NXToySessionManager.getInstance().setServiceId("returners");
        server = ToyStubServer.start();
        account = server.state().addAccount();
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // The account's npsn and a token issued for it are saved in the session, so requests
        // signed with them pass the stub's checks.
        session.setNpsn(account.npsn);
        session.setNPToken(server.state().issueToken(account.npsn));
        NXToySessionManager.getInstance().save();
    }

    @After
    public void tearDown() {
        ToyStubServer.stop();
    }

    @Test
    public void boltPushAndStoreRequestsComeBackAsTheirResultClasses() throws Exception {
        // The route builds its title from the svcID the request sent. "Returners returners"
        // therefore shows that the service id set in setUp reached the server.
        server.routes().bolt("POST", "/sdk/getSvcInfoForCS.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, call -> {
            Map<String, Object> result = new HashMap<>();
            result.put("title", "Returners " + call.npparams.get("svcID").getAsString());
            result.put("grbRating", 12);
            return Reply.ok(result);
        });
        server.routes().push("POST", "/test/push", call -> Reply.json(answer(call.param("pushToken"))));
        server.routes().store("POST", "/test/stamp", call -> Reply.json(answer(call.header("X-Toy-Ticket") + "/" + call.param("stamp_id"))));

        // Casting to each request's own result class checks that the postman parsed into the class
        // the request set.
        NXToyCustomerServiceInfoResult bolt = (NXToyCustomerServiceInfoResult) post(new NXToyGetSvcInfoForCSRequest());
        assertEquals(0, bolt.errorCode);
        assertEquals("Returners returners", bolt.result.title);
        assertEquals(12, bolt.result.grbRating);
        assertEquals("push-token-1", ((EchoResult) post(new TestPushRequest())).result.name);
        assertEquals("ticket-1/s 9", ((EchoResult) post(new TestStoreRequest())).result.name);

        // The sync path blocks its thread until Volley delivers on the main looper.
        AtomicReference<NXToyResult> sync = new AtomicReference<>();
        // Runs on a second thread, because on the test's main thread it would wait on the same
        // looper that has to deliver the answer. waitFor polls until the reference is set.
        new Thread(() -> sync.set(NXToyRequestPostman.getInstance().postSyncRequest(new NXToyGetSvcInfoForCSRequest()))).start();
        waitFor(() -> sync.get() != null);
        assertEquals("Returners returners", ((NXToyCustomerServiceInfoResult) sync.get()).result.title);
    }

    @Test
    public void failuresComeBackAsLocalizedResults() throws Exception {
        // One route per failure shape: an error code with text, a handler that throws, plain HTML,
        // a body that is not encrypted, a 400 carrying only errorCode, and a token that stays
        // expired.
        server.routes().bolt("POST", "/test/denied.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON,
                call -> Reply.error(NXToyErrorCode.NPSN_NOT_FOUND.getCode(), "No such user."));
        server.routes().bolt("POST", "/test/broken.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON,
                call -> { throw new IllegalStateException("broken"); });
        server.routes().bolt("POST", "/test/html.nx", NXToyCryptoType.NONE, NXToyCryptoType.NONE,
                call -> Reply.raw(200, "<html>maintenance</html>"));
        server.routes().bolt("POST", "/test/garbled.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON,
                call -> Reply.raw(200, "not encrypted at all"));
        server.routes().bolt("POST", "/test/unshaped.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON,
                call -> Reply.status(400, map("errorCode", NXToyErrorCode.NPSN_NOT_FOUND.getCode())));
        server.routes().bolt("POST", "/test/expired.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON,
                call -> Reply.code(NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode(), "The npToken has expired."));

        NXToyResult denied = post(new TestBoltRequest("/test/denied.nx", NXToyCryptoType.COMMON));
        assertEquals(NXToyErrorCode.NPSN_NOT_FOUND.getCode(), denied.errorCode);
        assertEquals("No such user.", denied.errorText);
        // Even failures come back as the request's result class, not as the base NXToyResult.
        assertTrue(denied instanceof EchoResult);
        // A throwing handler maps to the internal server error code, an HTML body to PARSE_ERR1,
        // and a body that fails decryption to PARSE_ERR5. Each also carries the localized text.
        assertLocalized(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR, post(new TestBoltRequest("/test/broken.nx", NXToyCryptoType.COMMON)));
        assertLocalized(NXToyErrorCode.PARSE_ERR1, post(new TestBoltRequest("/test/html.nx", NXToyCryptoType.NONE)));
        assertLocalized(NXToyErrorCode.PARSE_ERR5, post(new TestBoltRequest("/test/garbled.nx", NXToyCryptoType.COMMON)));
        // a 4xx answer without errorText and errorDetail
        assertLocalized(NXToyErrorCode.PARSE_ERR1, post(new TestBoltRequest("/test/unshaped.nx", NXToyCryptoType.COMMON)));
        // still expired after the refresh: that answer is the result, with no second refresh
        assertEquals(NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode(),
                post(new TestBoltRequest("/test/expired.nx", NXToyCryptoType.COMMON)).errorCode);

        // The server is stopped and the port taken from a socket that closes at once, so nothing
        // listens there. The request must then come back as NETWORK_CONNECTION_LOST.
        ToyStubServer.stop();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        NXToyServerURL.setServerURLOverride("http://127.0.0.1:" + closedPort);
        try {
            assertLocalized(NXToyErrorCode.NETWORK_CONNECTION_LOST, post(new TestBoltRequest("/test/denied.nx", NXToyCryptoType.COMMON)));
        } finally {
            // The override is cleared in finally so that a failed assertion does not leave later
            // tests pointed at the closed port.
            NXToyServerURL.setServerURLOverride(null);
        }
    }

    @Test
    public void expiredTokenIsRefreshedStoredAndTheRequestReplayed() throws Exception {
        // The route answers with the body's name and the npsn the server decoded. "bolt@" plus the
        // account's npsn shows that the NPSN-encrypted body made the round trip.
        server.routes().bolt("POST", "/test/npsn.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN,
                call -> Reply.ok(map("name", call.param("name") + "@" + call.npsn)));
        // Every token of the account is now expired on the server, while the session still holds
        // the old one and sends it first.
        server.state().expireTokens(account.npsn);
        String staleToken = NXToySessionManager.getInstance().getSession().getNptoken();

        EchoResult result = (EchoResult) post(new TestBoltRequest("/test/npsn.nx", NXToyCryptoType.NPSN));

        assertEquals(0, result.errorCode);
        assertEquals("bolt@" + account.npsn, result.result.name);
        String newToken = NXToySessionManager.getInstance().getSession().getNptoken();
        assertNotEquals(staleToken, newToken);
        assertTrue(server.state().isValidToken(account.npsn, newToken));
        // Re-initializing the session manager loads the saved session, so the new token must have
        // been stored and not just kept in memory.
        NXToySessionManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        assertEquals(newToken, NXToySessionManager.getInstance().getSession().getNptoken());
    }

    private static void assertLocalized(NXToyErrorCode code, NXToyResult result) {
        assertEquals(code.getCode(), result.errorCode);
        // With the ko_KR locale from setUp, the localized text must contain this phrase from the
        // Korean strings. The text doubles as the failure message.
        assertTrue(result.errorText, result.errorText.contains("잠시 후 다시 시도해 주세요"));
        assertTrue(result instanceof EchoResult);
    }

    /**
     * The plain JSON shape the push and store routes return: errorCode 0 and a result holding
     * name.
     */
    private static Map<String, Object> answer(String name) {
        Map<String, Object> body = new HashMap<>();
        body.put("errorCode", 0);
        body.put("result", map("name", name));
        return body;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** Posts as the program does and returns the one result; fails if the listener runs twice. */
    private static NXToyResult post(NXToyRequest request) {
        List<NXToyResult> results = new ArrayList<>();
        NXToyRequestPostman.getInstance().postRequest(request, results::add);
        waitFor(() -> !results.isEmpty());
        // Ten more looper passes after the first result give a second, unwanted listener call time
        // to arrive before the count is checked.
        for (int i = 0; i < 10; i++) {
            idle();
        }
        assertEquals(1, results.size());
        return results.get(0);
    }
}
