package kr.co.callalin.npaccount.push.request;

import static kr.co.callalin.npaccount.RequestTestSupport.SERVICE_ID;
import static kr.co.callalin.npaccount.RequestTestSupport.keep;
import static kr.co.callalin.npaccount.RequestTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.callalin.stub.server.ToyStubServer;
import com.callalin.stub.server.ToyStubState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.RequestTestSupport;
import kr.co.callalin.npaccount.push.request.v1.NXToyOffPushRequest;
import kr.co.callalin.npaccount.push.request.v1.NXToyOnPushRequest;
import kr.co.callalin.npaccount.push.request.v1.NXToyRegisterPushRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyAckRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyClickRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyGetPolicyRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyPostPolicyRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyTokenRequest;
import kr.co.callalin.npaccount.push.result.v1.NXToyOffPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;
import kr.co.callalin.npaccount.push.result.v2.NXToyGetPolicyResult;

@RunWith(RobolectricTestRunner.class)
public class PushRequestsTest {

    @After
    public void tearDown() {
        ToyStubServer.stop();
    }

    @Test
    public void versionOneAndTwoPushRequestsKeepTheConsent() throws Exception {
        ToyStubServer server = RequestTestSupport.start();
        ToyStubState.Account account = server.state().addAccount();
        String npToken = server.state().issueToken(account.npsn);
        keep(account.npsn, npToken);

        assertEquals(0, post(new NXToyRegisterPushRequest("push-key-1")).errorCode);
        assertNotNull(((NXToyOnPushResult) post(new NXToyOnPushRequest("push-key-1"))).result.createdAt);
        assertEquals("off", ((NXToyOffPushResult) post(new NXToyOffPushRequest("push-key-1"))).result.status);

        // version 2: the policy is known once the device sent its token
        assertEquals(30000, post(new NXToyGetPolicyRequest(SERVICE_ID, npToken)).errorCode);
        assertEquals(0, post(new NXToyTokenRequest(SERVICE_ID, npToken, "udid-1", "ldid-1", "gcm-token-1", "KR", "ko_KR")).errorCode);
        NXToyGetPolicyResult policy = (NXToyGetPolicyResult) post(new NXToyGetPolicyRequest(SERVICE_ID, npToken));
        assertFalse(policy.push.policies.get("1").enable);
        assertTrue(policy.kind.policies.get("101").enable);

        Map<String, Object> push = new HashMap<>();
        push.put("1", true);
        Map<String, Object> kind = new HashMap<>();
        kind.put("101", false);
        assertEquals(0, post(new NXToyPostPolicyRequest(SERVICE_ID, npToken, "udid-1", push, kind)).errorCode);
        policy = (NXToyGetPolicyResult) post(new NXToyGetPolicyRequest(SERVICE_ID, npToken));
        assertTrue(policy.push.policies.get("1").enable);
        assertFalse(policy.push.policies.get("2").enable);
        assertFalse(policy.kind.policies.get("101").enable);

        assertEquals(0, post(new NXToyAckRequest(SERVICE_ID, "push-1", "message-1", "udid-1")).errorCode);
        assertEquals(0, post(new NXToyClickRequest(SERVICE_ID, "push-1", "udid-1", "message-1")).errorCode);
        assertEquals(1, server.state().pushDevices.get(account.npsn).clicks);
    }
}
