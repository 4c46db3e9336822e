package kr.co.callalin.npaccount.plate.request;

import static kr.co.callalin.npaccount.RequestTestSupport.post;
import static org.junit.Assert.assertEquals;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.stub.server.ToyStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.RequestTestSupport;
import kr.co.callalin.npaccount.auth.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.npaccount.plate.request.deprecated.NXToyGetSvcInfoForCSRequest;
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;
import kr.co.callalin.npaccount.plate.result.NXToyPlateInfoResult;
import kr.co.callalin.npaccount.promotion.request.NXToyGetBannerListRequest;
import kr.co.callalin.npaccount.promotion.request.NXToyGetPromotionRequest;
import kr.co.callalin.npaccount.promotion.request.NXToyIncrBannerClickCountRequest;
import kr.co.callalin.npaccount.promotion.result.NXToyBannerListResult;

@RunWith(RobolectricTestRunner.class)
public class PlateAndPromotionRequestsTest {

    @After
    public void tearDown() {
        ToyStubServer.stop();
    }

    @Test
    public void plateAndBannerRequestsGetTheirAnswers() throws Exception {
        ToyStubServer server = RequestTestSupport.start();

        NXToyPlateInfoResult plate = (NXToyPlateInfoResult) post(new NXToyGetPlateRequest(0));
        assertEquals("Menu", plate.result.title);
        assertEquals("notice", plate.result.items.get(0).code);
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), post(new NXToyGetPlateRequest(7)).errorCode);
        NXToyGameInfoResult gameInfo = (NXToyGameInfoResult) post(new NXToyGetGameInfoRequest());
        assertEquals(12, gameInfo.result.grbRating);
        assertEquals("Violence", gameInfo.result.grbField.get(0));
        NXToyCustomerServiceInfoResult cs = (NXToyCustomerServiceInfoResult) post(new NXToyGetSvcInfoForCSRequest());
        assertEquals("question", cs.result.items.get(3).code);

        NXToyBannerListResult banners = (NXToyBannerListResult) post(new NXToyGetBannerListRequest(1));
        assertEquals(2, banners.result.bannerList.size());
        int sn = banners.result.bannerList.get(0).sn;
        assertEquals(0, post(new NXToyIncrBannerClickCountRequest("1", sn, 0)).errorCode);
        assertEquals(Integer.valueOf(1), server.state().bannerClicks.get("1/" + sn));
        assertEquals(0, ((NXToyBannerListResult) post(new NXToyGetBannerListRequest(5))).result.bannerList.size());
        assertEquals(0, post(new NXToyGetPromotionRequest("main")).errorCode);
    }
}
