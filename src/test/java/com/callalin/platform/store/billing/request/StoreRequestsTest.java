package com.callalin.platform.store.billing.request;

import static kr.co.callalin.npaccount.RequestTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyEnterResult;
import com.callalin.platform.store.billing.result.NXToyPurchaseResult;
import com.callalin.stub.server.ToyStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.RequestTestSupport;

/**
 * The store requests the order flow does not send (enter), and a store refusal through the
 * postman (the order flow's requests are sent by BillingTest).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreRequestsTest {

    @After
    public void tearDown() {
        ToyStubServer.stop();
        NexonStore.setTicket(null);
    }

    @Test
    public void enterAnswersAndAnUnknownStampIsRefusedWithTheStoreCode() throws Exception {
        RequestTestSupport.start();
        NexonStore.setTicket("ttc.ne1.test");

        NXToyResult enter = post(new NXToyEnterRequest("client-1"));
        assertTrue(enter instanceof NXToyEnterResult);
        assertEquals(0, enter.errorCode);
        NXToyResult refused = post(new NXToyPurchaseRequest("no-such-stamp", "data"));
        assertTrue(refused instanceof NXToyPurchaseResult);
        assertEquals(24706, refused.errorCode);
        assertEquals("can not find stamp id", refused.errorText);
    }
}
