/*
 * Builds the COMMON-encrypted login POST to /sdk/getNPSN.nx, whose reply is parsed as
 * NXToyNpsnResult. The body always carries the password, login type and both UUIDs. The user ID is
 * added only for login types other than guest. The password is replaced by an HMAC digest only for
 * the e-mail style case below.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.util.NXCrypto.NXCrypto;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyNpsnResult;

public class NXToyGetNPSNRequest extends NXToyBoltRequest {
    public NXToyGetNPSNRequest(final String id, final String pw, final int loginType, final String uuid1, final String uuid2) {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/sdk/getNPSN.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;

        this.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();

        // Guest logins leave userID out of the body entirely, so id may be null only for the guest
        // type.
        if(loginType != NXToyLoginType.LoginTypeGuest.getValue()) {
            bodyArguments.put("userID", id);
        }

        // By default the password is sent as given; only the branch below replaces it.
        String hashPw = pw;

        // e-mail style IDs send the password as an HMAC-SHA256 hex digest
        if(loginType == 1 && id.contains("@")) {
            try {
                // The digest uses a fixed key string and the password; for example, the login type
                // value 1 with an id containing '@' sends the hex digest, while the same type with
                // an id that has no '@' sends the password unchanged.
                hashPw = NXCrypto.encodeHmacSha256ToHexString("NexonUser", pw);
            } catch (Exception e) { e.printStackTrace(); }
        }

        bodyArguments.put("passwd", hashPw);
        // The login type goes out under the key memType, and uuid1 under the key uuid.
        bodyArguments.put("memType", loginType);
        bodyArguments.put("uuid", uuid1);
        bodyArguments.put("uuid2", uuid2);
        this.setMessageBody(bodyArguments);

        this.setResultClass(NXToyNpsnResult.class);
    }
}
