/*
 * Exercises the crypto helper used for request traffic: each crypto type must decrypt what it
 * encrypted for the same npsn, and the request header builder must put the session token and
 * service id, encrypted, in the npparams header and a hashed advertising id in the gaid header.
 * The second test fills the session and preferences first, since the headers are built from what
 * they hold.
 */
package com.callalin.core.util.NXCrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kr.co.callalin.npaccount.plate.request.deprecated.NXToyGetSvcInfoForCSRequest;

@RunWith(RobolectricTestRunner.class)
public class NXCryptoTest {

    private final NXCrypto crypto = new NXCrypto();

    @Test
    public void eachTypeRoundTripsAndTheNpsnKeyBelongsToOneNpsn() throws Exception {
        byte[] plain = "{\"name\":\"콜랄린\"}".getBytes(StandardCharsets.UTF_8);
        for (NXToyCryptoType type : NXToyCryptoType.values()) {
            // Each type is tried with npsn 0 and 1000001, so its round trip must hold for
            // whichever npsn it is given.
            for (long npsn : new long[] {0, 1000001}) {
                assertArrayEquals(plain, crypto.decrypt(crypto.encrypt(plain, type, npsn), type, npsn));
            }
        }
        // NONE must return the bytes as they are, while COMMON must change them.
        assertArrayEquals(plain, crypto.encrypt(plain, NXToyCryptoType.NONE, 5));
        assertFalse(Arrays.equals(plain, crypto.encrypt(plain, NXToyCryptoType.COMMON, 5)));
        byte[] forOne = crypto.encrypt(plain, NXToyCryptoType.NPSN, 1);
        // Decrypting for npsn 2 what was encrypted for npsn 1 must either throw, which gives null,
        // or give other bytes.
        assertFalse(Arrays.equals(plain, decryptOrNull(forOne, 2)));
    }

    @Test
    public void boltHeadersCarryEncryptedNpparamsAndTheHashedGaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NXToySessionManager.getInstance().initialize(app);
        NXToyCommonPreferenceController.getInstance().initialize(app);
        NXToySessionManager.getInstance().getSession().setNPToken("token-1");
        NXToySessionManager.getInstance().setServiceId("returners");
        NXToyCommonPreferenceController.getInstance().setAdvertisingId("38400000-8cf0-11bd-b23e-10b96e40000d");

        java.util.Map<String, Object> headers = new NXToyGetSvcInfoForCSRequest().getMessageHeader();

        // npparams arrives as a hex string; it is turned into bytes and decrypted with COMMON at
        // npsn 0 to read the JSON inside.
        byte[] npparams = hexToBytes((String) headers.get("npparams"));
        JsonObject params = NXJsonUtil.fromObject(new String(crypto.decrypt(npparams, NXToyCryptoType.COMMON, 0), StandardCharsets.UTF_8), JsonObject.class);
        assertEquals("token-1", params.get("npToken").getAsString());
        assertEquals("returners", params.get("svcID").getAsString());
        // HMAC-SHA256 of the advertising id under the request's key
        assertEquals("3a204434d949ff90a7b0ca0e7af33c451878972c6aaa623099949584ec093f34", headers.get("gaid"));
    }

    /**
     * Turns a decryption failure into null, so the caller treats a thrown error and wrong bytes
     * the same way.
     */
    private byte[] decryptOrNull(byte[] encrypted, long npsn) {
        try {
            return crypto.decrypt(encrypted, NXToyCryptoType.NPSN, npsn);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads two hex digits per byte, so "0aff" gives 0x0a then (byte) 0xff; an odd trailing digit
     * is dropped by the integer division.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
