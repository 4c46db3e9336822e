package kr.co.callalin.npaccount.auth.request;

import static kr.co.callalin.npaccount.RequestTestSupport.keep;
import static kr.co.callalin.npaccount.RequestTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.stub.server.ToyStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.RequestTestSupport;
import kr.co.callalin.npaccount.auth.request.model.NXToyRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyCheckEmailAccountRegisteredResult;
import kr.co.callalin.npaccount.auth.result.NXToyCountryResult;
import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyEnterResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;
import kr.co.callalin.npaccount.auth.result.NXToyNpsnResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;

@RunWith(RobolectricTestRunner.class)
public class AuthRequestsTest {

    private static final int GUEST = NXToyLoginType.LoginTypeGuest.getValue();
    private static final int EMAIL = NXToyLoginType.LoginTypeEmail.getValue();
    private final NXToyRequestOptionalBody optional = new NXToyRequestOptionalBody("robolectric", "phone", null, null, null);
    private ToyStubServer server;

    @Before
    public void setUp() {
        server = RequestTestSupport.start();
    }

    @After
    public void tearDown() {
        ToyStubServer.stop();
    }

    @Test
    public void accountTermsMoveCodeAndPolicyRequestsGetTheirAnswers() throws Exception {
        NXToyEnterResult enter = (NXToyEnterResult) post(new NXToyEnterToyRequest(5, 450, 2, 2));
        assertEquals(2, enter.result.termsApiVer);
        assertEquals(0, enter.result.basePlate.get(0).group);
        assertEquals("Returners", enter.result.customerService.title);
        assertEquals(201, enter.result.endingBanner.sn);
        assertEquals("KR", ((NXToyCountryResult) post(new NXToyGetCountryRequest(450, 5))).result.country);

        // a guest is made at its first sign-in and found again by the device's uuid
        NXToyLoginResult guest = (NXToyLoginResult) post(new NXToySignInRequest("0", null, "", "uuid-1", "uuid2-1", GUEST, 2, optional));
        assertEquals(1, guest.result.isNewUser);
        NXToyLoginResult again = (NXToyLoginResult) post(new NXToySignInRequest("0", null, "", "uuid-1", "uuid2-1", GUEST, 2, optional));
        assertEquals(guest.result.npSN, again.result.npSN);
        assertEquals(0, again.result.isNewUser);
        keep(again.result.npSN, again.result.npToken);

        NXToyTermsListResult termsList = (NXToyTermsListResult) post(new NXToyGetTermsListRequest("login", 2));
        for (NXToyTerm term : termsList.result.terms) {
            term.isAgree = 1;
        }
        NXToyAgreeTermResult agreed = (NXToyAgreeTermResult) post(new NXToyAgreeTermsRequest(2, termsList.result.terms));
        assertEquals(14, agreed.result.agreeAt.length());
        assertNotEquals(again.result.npToken, agreed.result.npToken);
        keep(again.result.npSN, agreed.result.npToken);
        assertEquals(1, ((NXToyTermsListResult) post(new NXToyGetTermsListRequest("login", 2))).result.terms.get(0).isAgree);
        assertEquals("Terms of Service", ((NXToyTermResult) post(new NXToyGetTermsRequest(1))).result.terms.get(0).title);

        // the guest's move code is checked, then taken by the migration on another device
        String code = ((NXToyCreateMGTokenResult) post(new NXToyCreateMGTokenRequest())).result.mgToken;
        assertEquals(16, code.length());
        assertEquals(0, post(new NXToyValidateMGTokenRequest(code)).errorCode);
        NXToyMigrationResult moved = (NXToyMigrationResult) post(new NXToyMigrationRequest(code));
        assertEquals(guest.result.npSN, moved.result.npsn);

        // an e-mail account: signed up, then signed in through its npsn
        assertEquals(0, ((NXToyCheckEmailAccountRegisteredResult) post(new NXToyIsRegisteredNPAARequest("mail@toy.example"))).result.isRegistered);
        NXToyLoginResult signedUp = (NXToyLoginResult) post(new NXToySignUpNPAARequest("mail@toy.example", "pw-1", "uuid-1", "uuid2-1", 2, optional));
        assertEquals(1, ((NXToyCheckEmailAccountRegisteredResult) post(new NXToyIsRegisteredNPAARequest("mail@toy.example"))).result.isRegistered);
        long npsn = ((NXToyNpsnResult) post(new NXToyGetNPSNRequest("mail@toy.example", "pw-1", EMAIL, "uuid-1", "uuid2-1"))).result.npsn;
        assertEquals(signedUp.result.npSN, npsn);
        NXToyLoginResult email = (NXToyLoginResult) post(new NXToySignInRequest(String.valueOf(npsn), "mail@toy.example", "pw-1", "uuid-1", "uuid2-1", EMAIL, 2, optional));
        assertEquals(npsn, email.result.npSN);
        keep(npsn, email.result.npToken);

        assertEquals(4, ((NXToyGetPolicyListResult) post(new NXToyGetPolicyListRequest(450, 5))).result.policyList.size());
        assertEquals(1, ((NXToyEmailPolicyResult) post(new NXToyPutEmailPolicyRequest("mail@toy.example"))).result.isSubscription);
        Map<String, Object> data = new HashMap<>();
        data.put("phone", "");
        data.put("method", "put");
        data.put("isTermsAgree", 1);
        assertEquals(2501, ((NXToyValidatePolicyResult) post(new NXToyValidatePolicyRequest(2505, data))).result.code);
    }

    @Test
    public void refusalsComeBackWithTheCodesTheCallersCheck() throws Exception {
        assertEquals(NXToyErrorCode.NPSN_NOT_FOUND.getCode(),
                post(new NXToyGetNPSNRequest("nobody@toy.example", "pw", EMAIL, "uuid-1", "uuid2-1")).errorCode);
        NXToyLoginResult signedUp = (NXToyLoginResult) post(new NXToySignUpNPAARequest("mail@toy.example", "pw-1", "uuid-1", "uuid2-1", 2, optional));
        assertEquals(NXToyErrorCode.EMAIL_LOGIN_PASSWORD_INVALID.getCode(),
                post(new NXToySignInRequest(String.valueOf(signedUp.result.npSN), "mail@toy.example", "wrong", "uuid-1", "uuid2-1", EMAIL, 2, optional)).errorCode);

        // a withdrawn account is refused with the time left, until it is recovered
        keep(signedUp.result.npSN, signedUp.result.npToken);
        assertEquals(0, post(new NXToyUnregisterSVCRequest()).errorCode);
        NXToyLoginResult withdrawn = (NXToyLoginResult) post(new NXToySignInRequest("0", "mail@toy.example", "pw-1", "uuid-1", "uuid2-1", EMAIL, 2, optional));
        assertEquals(NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode(), withdrawn.errorCode);
        assertTrue(withdrawn.result.withdrawExpiresIn > 0);
        assertEquals(0, post(new NXToyRecoverUserRequest("mail@toy.example", "pw-1", EMAIL, "uuid-1", 2)).errorCode);

        // a move code is taken once, and not after it expired
        String used = ((NXToyCreateMGTokenResult) post(new NXToyCreateMGTokenRequest())).result.mgToken;
        assertEquals(0, post(new NXToyMigrationRequest(used)).errorCode);
        assertEquals(NXToyErrorCode.RESTORE_CODE_INVALID.getCode(), post(new NXToyMigrationRequest(used)).errorCode);
        String expired = ((NXToyCreateMGTokenResult) post(new NXToyCreateMGTokenRequest())).result.mgToken;
        synchronized (server.state().moveCodes) {
            server.state().moveCodes.get(expired).expiresAt = System.currentTimeMillis() - 1;
        }
        assertEquals(NXToyErrorCode.RESTORE_CODE_INVALID.getCode(), post(new NXToyValidateMGTokenRequest(expired)).errorCode);
    }
}
