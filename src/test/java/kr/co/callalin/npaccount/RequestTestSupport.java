package kr.co.callalin.npaccount;

import static kr.co.callalin.npaccount.HubTestBase.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.stub.server.ToyStubServer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * For the request tests: starts the stand-in server with the request layer set up as the app does
 * it, and posts a request through NXToyRequestPostman as the callers do.
 */
public final class RequestTestSupport {

    public static final String SERVICE_ID = "returners";

    private RequestTestSupport() {
    }

    public static ToyStubServer start() {
        Application app = RuntimeEnvironment.getApplication();
        NXToyRequestPostman.getInstance().initialize(app);
        NXToyCommonPreferenceController.getInstance().initialize(app);
        NXToyCommonPreferenceController.getInstance().setLocale("ko_KR");
        NXToySessionManager.getInstance().initialize(app);
        NXToySessionManager.getInstance().setServiceId(SERVICE_ID);
        return ToyStubServer.start();
    }

    /** Keeps a signed-in account in the session, as the login flow does. */
    public static void keep(long npsn, String npToken) {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        session.setNpsn(npsn);
        session.setNPToken(npToken);
        NXToySessionManager.getInstance().save();
    }

    /** Posts the request and returns its one result (Volley delivers on the paused main looper). */
    public static NXToyResult post(NXToyRequest request) {
        List<NXToyResult> results = new ArrayList<>();
        NXToyRequestPostman.getInstance().postRequest(request, results::add);
        waitFor(() -> !results.isEmpty());
        assertEquals(1, results.size());
        return results.get(0);
    }
}
