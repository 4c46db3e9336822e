/*
 * Opens the board, shop and customer-service web pages through the NPAccount hub and checks the
 * URL and extra headers each WebView last loaded. Pages are opened either by a direct method call
 * or through send with the method name. Setup waits for the SDK's start answers, sets a Korean
 * locale and country, and fills the session with a fixed npsn and token, so the expected query
 * strings and headers are fixed values. Flipping session.setGlobal switches several pages to other
 * URLs and layouts. Robolectric shadows let the tests call the WebViewClient and the page's
 * JavaScript interface directly, and answer permission and picker requests by hand.
 */
package kr.co.callalin.toy.android.ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;
import com.callalin.stub.server.BoardRoutes;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import kr.co.callalin.npaccount.HubTestBase;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.baseplate.NPCustomerServiceDialog;

/**
 * The board, shop and CS pages as the game opens them: through the hub (NPAccount, from Unity by
 * name) with the SDK started against the stand-in server and a logged-in session.
 */
public class BoardScreensTest extends HubTestBase {

    private static final String PAGE = "https://m-page.toy.example";

    private NPAccount hub;
    private NXToySession session;
    private String clientId;

    @Before
    public void signedInInKorea() {
        hub = NPAccount.getInstance(activity);
        // both start answers (the service settings and the network's country) are in
        waitFor(() -> !NXToyCommonPreferenceController.getInstance().getServiceClientId().isEmpty()
                && activity.getSharedPreferences("NXToyCommonPref", 0).contains("country"));
        clientId = NXToyCommonPreferenceController.getInstance().getServiceClientId();
        // These values feed the x-toy-locale, x-toy-country and x-toy-language headers and the
        // language=ko query parameter checked below.
        NXToyLocaleManager.getInstance().setLocale(NXLocale.LOCALE.KO_KR);
        NXToyLocaleManager.getInstance().setCountry(NXLocale.COUNTRY.Korea);
        session = NXToySessionManager.getInstance().getSession();
        // These session values reappear as npsn and np_token in the forum and CS auth URLs and as
        // headers of the event page. setGlobal(true) selects the URLs under PAGE.
        session.setNpsn(1000001);
        session.setNPToken("token-1");
        session.setGlobal(true);
    }

    @Test
    public void boardPagesOpenOnTheirUrlsAndTheNoticeClosesThroughItsListener() throws Exception {
        // send calls the hub by method name and returns a handle; await later reads the JSON
        // message that the notice's close listener sent for it.
        String noticeClosed = send("showNotice", null);
        Dialog dialog = dialog(NPNoticeDialog.TAG);
        assertEquals(PAGE + "/notice?client_id=" + clientId, url(dialog));
        assertEquals("ko-KR", headers(dialog).get("x-toy-locale"));
        // The common web layout has a back button, which the non-global FAQ page checked below
        // lacks.
        assertNotNull(dialog.findViewById(R.id.btnBack));      // commonweb
        dialog.findViewById(R.id.btnClose).performClick();
        JsonObject closed = await(noticeClosed);
        assertEquals("onClose", closed.get("method").getAsString());
        assertEquals("notice", closed.getAsJsonObject("result").get("screenName").getAsString());
        assertEquals(52, closed.getAsJsonObject("result").get("requestTag").getAsInt());

        hub.showFAQ(activity);
        dialog = dialog(NPFAQDialog.TAG);
        assertEquals(PAGE + "/faq?client_id=" + clientId, url(dialog));
        dialog.dismiss();

        // With a non-global session, the notice and FAQ open on list pages with boardID 1 and 2.
        // The notice then uses the titled layout (tvWebtitle) instead of the common one.
        session.setGlobal(false);
        hub.showNotice(activity);
        dialog = dialog(NPNoticeDialog.TAG);
        assertEquals("https://npacapi.gameco.example/view/noticeList.nx?language=ko&svcID=1000&boardID=1", url(dialog));
        assertNotNull(dialog.findViewById(R.id.tvWebtitle));   // notice
        hub.showFAQ(activity);
        dialog = dialog(NPFAQDialog.TAG);
        assertEquals("https://api.example/view/noticeList.nx?language=ko&svcID=1000&boardID=2", url(dialog));
        assertNull(dialog.findViewById(R.id.btnBack));

        hub.showForum(activity, 7);
        // Forum and CS pages go through the auth path, which carries npsn and np_token in the
        // query and the real page as redirect_uri.
        assertEquals(PAGE + "/auth?client_id=" + clientId + "&npsn=1000001&np_token=token-1&redirect_uri=/forum/7",
                url(dialog(NPForumDialog.TAG)));

        hub.showToday(activity, 3);
        assertEquals("https://m.gameco.example/today?client_id=" + clientId + "&gruopCode=3", url(dialog(NPShowTodayDialog.TAG)));

        hub.showEvent(activity, PAGE + "/event/9");
        dialog = dialog(NPEventWebDialog.TAG);
        assertEquals(PAGE + "/event/9", url(dialog));
        // The event page gets the session and country as x-toy headers rather than in its URL.
        Map<String, String> headers = headers(dialog);
        assertEquals("1000001", headers.get("x-toy-npsn"));
        assertEquals("token-1", headers.get("x-toy-nptoken"));
        assertEquals("NPA_1000", headers.get("x-toy-npacode"));
        // the start also keeps the device's advertising id, which Bolt requests send as gaid
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), NXToyCommonPreferenceController.getInstance().getAdvertisingId());
        assertEquals("KR", headers.get("x-toy-country"));
        assertEquals("ko_KR", headers.get("x-toy-language"));
    }

    @Test
    public void webShopHandsEachMetaLinkOfThePageToUnity() {
        String webShop = send("showWebShop", "{\"shopId\":3}");
        Dialog dialog = dialog(NPShopDialog.TAG);
        assertEquals("https://shop.toy.example?shopId=3&market=GOOGLE", url(dialog));
        assertEquals("1000001", headers(dialog).get("npsn"));
        assertEquals("KR", headers(dialog).get("country"));

        WebView webView = webView(dialog);
        // shouldOverrideUrlLoading returns true for webshop links, so the WebView does not load
        // them itself. The URL-encoded link parameter of a META link reaches Unity decoded:
        // item%3D5 becomes item=5.
        assertTrue(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "webshop://shop.mp.gameco.example?linktype=META&link=item%3D5"));
        JsonObject result = await(webShop);
        assertEquals(56, result.get("requestTag").getAsInt());
        assertEquals("item=5", result.getAsJsonObject("result").get("meta").getAsString());
        // The shop stays open; a second item reaches Unity too.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "webshop://shop.mp.gameco.example?linktype=META&link=item%3D6");
        // answer(webShop, 1) reads the message at index 1 for the same call. This shows the shop's
        // listener stays registered after the first item.
        assertEquals("item=6", JsonParser.parseString(answer(webShop, 1)).getAsJsonObject().getAsJsonObject("result").get("meta").getAsString());
    }

    @Test
    public void csInquiryAsksFileAccessAndUploadsThePickedFile() throws Exception {
        hub.showCS(activity, "{\"server\":\"s1\"}");
        Dialog cs = dialog(NPCSDialog.TAG);
        WebView page = webView(cs);
        assertEquals(PAGE + "/auth?client_id=" + clientId + "&npsn=1000001&np_token=token-1&redirect_uri=/cc",
                shadowOf(page).getLastLoadedUrl());

        // The report form asks for file access; the system grants it.
        shadowOf(page).getWebViewClient().onPageFinished(page, PAGE + "/cc/report/write?type=1");
        // Finishing the report form's page loads a javascript: URL carrying the gameMetaInfo
        // passed to showCS, and it also asks for storage permission.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"gameMetaInfo\":{\"server\":\"s1\"}"));
        answerPermission(PackageManager.PERMISSION_GRANTED);
        pageScript(page).open("attach");
        // Once permission is granted, attach starts the picker for a result with request code
        // 10002.
        assertEquals(10002, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // The 1:1 inquiry page of the customer service uploads the picked file to the CS server.
        cs.dismiss();
        session.setGlobal(false);
        hub.showCustomerService(activity, null);
        ListView items = (ListView) dialog(NPCustomerServiceDialog.TAG).findViewById(R.id.customServiceItemList);
        // Item 3 of the customer service list opens the 1:1 inquiry page, which is shown under the
        // NPCSDialog tag.
        items.getAdapter().getView(3, null, items).findViewById(R.id.customerServiceItemsPortrait).performClick();
        WebView ncs = webView(dialog(NPCSDialog.TAG));   // the tag the customer service shows it under
        assertEquals("https://support.callalin.com/question", shadowOf(ncs).getLastLoadedUrl());
        pageScript(ncs).open("attach");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File picked = new File(activity.getCacheDir(), "screen.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // The file holds 1234 zero bytes so that the uploaded size can be checked exactly
            // below.
            out.write(new byte[1234]);
        }
        // The gallery answers the host activity, on the test's SDK (35).
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The upload is asynchronous, so the test polls for the file name in the page's last
        // javascript call before it reads the server's recorded uploads.
        waitFor(() -> shadowOf(ncs).getLastLoadedUrl().contains("screen.png"));
        BoardRoutes.Upload upload = server.state().csUploads.get(0);
        assertEquals("screen.png", upload.name);
        assertEquals(1234, upload.size);
        assertTrue(shadowOf(ncs).getLastLoadedUrl().startsWith("javascript:$(\"#attach\").append("));
    }

    @Test
    public void deniedFileAccessKeepsTheFilePickerClosed() {
        hub.showCS(activity, null);
        WebView page = webView(dialog(NPCSDialog.TAG));
        shadowOf(page).getWebViewClient().onPageFinished(page, PAGE + "/cc/report/write?type=1");
        answerPermission(PackageManager.PERMISSION_DENIED);

        pageScript(page).open("attach");
        // With permission denied, attach starts no activity and shows a toast pointing to the
        // device settings instead.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("[Storage] You can allow it later in the device settings.", ShadowToast.getTextOfLatestToast());
    }

    /** The system's answer to the pending storage permission request. */
    private void answerPermission(int grant) {
        // idle lets the pending permission request be started as an activity for result before it
        // is read.
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100002, asked.requestCode);
        // The answer intent uses the platform's permission-result extras, so the activity's
        // permission callback receives the given grant value for READ_EXTERNAL_STORAGE.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { Manifest.permission.READ_EXTERNAL_STORAGE })
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { grant });
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
    }

    private static NPWebDialogBase.NPWebViewJavaScriptInterface pageScript(WebView webView) {
        // The page's JavaScript interface is registered under the name "Android"; calling it
        // directly does what the page's script would do.
        return (NPWebDialogBase.NPWebViewJavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    private static WebView webView(Dialog dialog) {
        return (WebView) dialog.findViewById(R.id.npcommon_webview);
    }

    private static String url(Dialog dialog) {
        return shadowOf(webView(dialog)).getLastLoadedUrl();
    }

    private static Map<String, String> headers(Dialog dialog) {
        return shadowOf(webView(dialog)).getLastAdditionalHttpHeaders();
    }
}
