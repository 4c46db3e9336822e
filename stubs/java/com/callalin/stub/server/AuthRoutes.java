// Part of the stand-in for the game's servers (see ToyStubServer): the account, terms and policy paths.
package com.callalin.stub.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The API server's account paths (enter, sign-in/up, e-mail accounts, links, withdrawal and
 * recovery, device move codes), terms (getTerms, getTermsList, agreeTerms) and policies (policy
 * list, validatePolicy, e-mail / phone / funds-settlement policies).
 * <p>
 * Accounts: a guest is found by the device uuid (created at its first sign-in); an SNS or Game
 * Center account by its id; an e-mail account is made by signUpNPAA and signs in with its
 * password; an NX.com account keeps the password of its first sign-in. Refusals use the codes the
 * callers check: unknown account 1203 (NPSN_NOT_FOUND), wrong e-mail or NX.com password 1405,
 * e-mail in use 90100, id linked to another account 1201, withdrawn account
 * 1301 (with result.withdrawExpiresIn), invalid/used/expired move code 90103 (RESTORE_CODE_INVALID),
 * a missing value or a required term not agreed 10005. A move code has 16 characters, lives 10 minutes and is taken once by a
 * migration.
 */
public class AuthRoutes implements ToyRoutes {

    /** The account data these routes keep besides ToyStubState.Account. */
    public static class Member {
        public String gcId;
        /** When the account was withdrawn (ms), or 0. */
        public long withdrawnAt;
        /** The terms agreed to: termID -> isAgree (1 agreed). */
        public final Map<Integer, Integer> terms = new LinkedHashMap<>();
        /** Policy statuses: 0 not decided yet, 1 agreed, 2 refused. */
        public int emailStatus;
        public int phoneStatus;
        public String phoneNumber;
        /** The birth month (yyyyMM) given for funds settlement, or null. */
        public String birth;
    }

    /** A code of createMGToken(ForGcid). */
    public static class MoveCode {
        public long npsn;
        public long expiresAt;
        public boolean used;
    }

    private static final long WITHDRAWAL_GRACE_SECONDS = 7 * 24 * 3600;
    private static final long MOVE_CODE_LIFETIME_MS = 10 * 60 * 1000;

    private static final int ALREADY_USING_EMAIL = 90100;
    private static final int RESTORE_CODE_INVALID = 90103;
    private static final int SNS_NOT_CONNECTED = 91002;

    // Policy codes and types of NXPPolicyManager
    private static final int POLICY_NONE = 2500;
    private static final int POLICY_NONE_TARGET_USER = 2501;
    private static final int POLICY_JAPAN_SETTLEMENT = 2502;
    private static final int POLICY_JAPAN_UNDER_AGE = 2503;
    private static final int POLICY_JAPAN_OVER_AGE = 2504;
    private static final int POLICY_KOREA_COLLECTION_PHONE_NUMBER = 2505;
    private static final int TYPE_PHONE_NUMBER = 1;
    private static final int TYPE_EMAIL = 2;
    private static final int TYPE_FUNDS_SETTLEMENT = 3;
    private static final int TYPE_AD_PUSH = 4;
    private static final int TYPE_NIGHT_PUSH = 5;

    // The terms: termID, title, required, type
    private static final int TERM_SERVICE = 1;
    private static final int TERM_PRIVACY = 2;
    private static final int TERM_AD_PUSH = 3;
    private static final int TERM_NIGHT_PUSH = 4;
    private static final int TERM_PHONE = 5;

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(RouteTable table) {
        NXToyCryptoType common = NXToyCryptoType.COMMON;
        NXToyCryptoType npsn = NXToyCryptoType.NPSN;
        NXToyCryptoType none = NXToyCryptoType.NONE;

        // Service settings
        table.bolt("POST", "/sdk/enterToy.nx", common, none, call -> Reply.ok(enter(call)));
        table.bolt("POST", "/sdk/getInitData.nx", common, none, call -> Reply.ok(enter(call)));
        table.bolt("POST", "/sdk/getCountry.nx", common, common, call -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("country", country(call.intParam("mcc", 0), call.header("acceptCountry")));
            return Reply.ok(result);
        });
        table.bolt("POST", "/sdk/getSvcInfo.nx", common, common, call -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("nxkATL", 1);
            return Reply.ok(result);
        });
        table.bolt("POST", "/sdk/getID.nx", common, common, call -> Reply.ok());

        // Sign-in, sign-up and e-mail accounts
        table.bolt("POST", "/sdk/signIn.nx", common, common, AuthRoutes::signIn);
        table.bolt("POST", "/sdk/signInWithGCID.nx", common, common, call -> {
            String gcId = call.param("gcId");
            if (isEmpty(gcId)) {
                return missing("gcId");
            }
            ToyStubState.Account account = accountByGcId(call.state, gcId);
            boolean created = account == null;
            if (created) {
                account = call.state.addAccount();
                account.id = gcId;
                account.loginType = NXToyLoginType.LoginTypeGameCenter.getValue();
                member(call.state, account.npsn).gcId = gcId;
            }
            return login(call, account, created);
        });
        table.bolt("POST", "/sdk/signUpNPAA.nx", common, common, call -> {
            String email = call.param("userID");
            String password = call.param("passwd");
            if (isEmpty(email) || isEmpty(password)) {
                return missing("userID/passwd");
            }
            if (call.state.accountByEmail(email) != null) {
                return Reply.error(ALREADY_USING_EMAIL, "The e-mail address is already in use.");
            }
            ToyStubState.Account account = call.state.addAccount();
            account.email = email;
            account.password = password;
            account.loginType = NXToyLoginType.LoginTypeEmail.getValue();
            return login(call, account, true);
        });
        table.bolt("POST", "/sdk/isRegisteredNPAA.nx", common, common, call -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("isRegistered", call.state.accountByEmail(call.param("userID")) == null ? 0 : 1);
            return Reply.ok(result);
        });
        table.bolt("POST", "/sdk/getNPSN.nx", common, common, call -> {
            ToyStubState.Account account = find(call, call.intParam("memType", 0), call.param("userID"));
            Reply refusal = refusal(call, account);
            if (refusal != null) {
                return refusal;
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("npsn", account.npsn);
            return Reply.ok(result);
        });
        table.bolt("POST", "/sdk/requestResetPasswordNPAA.nx", common, common, call -> {
            if (call.state.accountByEmail(call.param("userID")) == null) {
                return Reply.error(NXToyErrorCode.NPSN_NOT_FOUND.getCode(), "No account with this e-mail address.");
            }
            return Reply.ok();
        });
        table.bolt("POST", "/auth/me.nx", none, none, call -> {
            String authorization = call.header("Authorization");
            String token = authorization == null ? null : authorization.replaceFirst("^Bearer ", "");
            ToyStubState.Account account = call.state.accountByNpsn(call.state.npsnOfToken(token));
            if (account == null || account.email == null) {
                return Reply.error(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "Unknown e-mail account token.");
            }
            Map<String, Object> extend = new LinkedHashMap<>();
            extend.put("id", String.valueOf(account.npsn));
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("email", account.email);
            body.put("extend", extend);
            return Reply.json(body);
        });

        // Withdrawal and recovery
        table.bolt("POST", "/sdk/unregisterSVC.nx", npsn, npsn, call -> {
            member(call.state, call.npsn).withdrawnAt = System.currentTimeMillis();
            return Reply.ok();
        });
        table.bolt("POST", "/sdk/recoverUser.nx", common, common, call -> recover(call,
                find(call, call.intParam("memType", 0), call.param("userID"))));
        table.bolt("POST", "/sdk/recoverUserWithGcid.nx", common, common, call -> recover(call,
                accountByGcId(call.state, call.param("gcId"))));
        table.bolt("POST", "/sdk/logoutSVC.nx", npsn, npsn, call -> Reply.ok());

        // The signed-in account
        table.bolt("POST", "/sdk/getUserInfo.nx", npsn, npsn, call -> {
            ToyStubState.Account account = call.state.accountByNpsn(call.npsn);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("npSN", account.npsn);
            result.put("memType", account.loginType);
            result.put("memID", account.email != null ? account.email : account.id);
            return Reply.ok(result);
        });
        table.bolt("POST", "/sdk/getNPSNs.nx", npsn, npsn, call -> Reply.ok());
        table.bolt("POST", "/sdk/registerFbBizToken.nx", npsn, npsn, call -> Reply.ok());
        table.bolt("POST", "/sdk/checkPaidGoogleAccount.nx", npsn, npsn, call -> Reply.ok());
        table.bolt("POST", "/sdk/linkPaidGoogleAccount.nx", npsn, npsn, call -> Reply.ok());
        table.bolt("POST", "/sdk/putCouponPin.nx", npsn, npsn, call ->
                isEmpty(call.param("cpPin")) ? missing("cpPin") : Reply.ok());
        table.bolt("POST", "/sdk/getFriendsOfExtraMembership.nx", npsn, npsn, call -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("friends", Collections.emptyList());
            result.put("invites", Collections.emptyList());
            result.put("hasNext", 0);
            return Reply.ok(result);
        });

        // Links of SNS ids and Game Center ids
        table.bolt("POST", "/sdk/isNewGCID.nx", common, common, call -> Reply.ok());
        table.bolt("POST", "/sdk/linkGCID2NPSN.nx", npsn, npsn, call -> {
            String gcId = call.param("gcId");
            ToyStubState.Account owner = accountByGcId(call.state, gcId);
            if (owner != null && owner.npsn != call.npsn) {
                return Reply.error(NXToyErrorCode.USING_NPSN_USER.getCode(), "The Game Center id belongs to another account.");
            }
            member(call.state, call.npsn).gcId = gcId;
            return Reply.ok();
        });
        table.bolt("POST", "/sdk/linkMemIDtoNPSN.nx", npsn, npsn, call -> {
            int memType = call.intParam("memType", 0);
            ToyStubState.Account owner = find(call, memType, call.param("memID"));
            if (owner != null && owner.npsn != call.npsn) {
                return Reply.error(NXToyErrorCode.USING_NPSN_USER.getCode(), "The id belongs to another account.");
            }
            ToyStubState.Account account = call.state.accountByNpsn(call.npsn);
            synchronized (call.state) {
                account.id = call.param("memID");
                account.loginType = memType;
            }
            return Reply.ok();
        });
        table.bolt("POST", "/sdk/unlinkMemIDtoNPSN.nx", npsn, npsn, call -> {
            ToyStubState.Account account = call.state.accountByNpsn(call.npsn);
            synchronized (call.state) {
                if (account.loginType != call.intParam("memType", 0) || account.id == null) {
                    return Reply.error(SNS_NOT_CONNECTED, "The account is not linked to this type.");
                }
                account.id = null;
                account.loginType = NXToyLoginType.LoginTypeGuest.getValue();
            }
            return Reply.ok();
        });

        // Device move codes
        table.bolt("POST", "/sdk/createMGToken.nx", npsn, npsn, AuthRoutes::createMoveCode);
        table.bolt("POST", "/sdk/createMGTokenForGcid.nx", npsn, npsn, AuthRoutes::createMoveCode);
        table.bolt("POST", "/sdk/validateMGToken.nx", common, common, call ->
                moveCode(call, call.param("mgToken"), false) == null
                        ? Reply.error(RESTORE_CODE_INVALID, "The code is not valid.") : Reply.ok());
        table.bolt("POST", "/sdk/migration.nx", common, common, call -> {
            MoveCode code = moveCode(call, call.param("mgToken"), true);
            if (code == null) {
                return Reply.error(RESTORE_CODE_INVALID, "The code is not valid.");
            }
            // The account moves to this device: a guest sign-in from it finds the account.
            ToyStubState.Account account = call.state.accountByNpsn(code.npsn);
            synchronized (call.state) {
                account.uuid = call.header("uuid");
            }
            return migrated(call, account);
        });
        table.bolt("POST", "/sdk/migrationForGcid.nx", common, common, call -> {
            if (isEmpty(call.param("gcId"))) {
                return missing("gcId");
            }
            MoveCode code = moveCode(call, call.param("mgToken"), true);
            if (code == null) {
                return Reply.error(RESTORE_CODE_INVALID, "The code is not valid.");
            }
            // The player id leaves the account that held it.
            ToyStubState.Account holder = accountByGcId(call.state, call.param("gcId"));
            if (holder != null) {
                member(call.state, holder.npsn).gcId = null;
            }
            member(call.state, code.npsn).gcId = call.param("gcId");
            return migrated(call, call.state.accountByNpsn(code.npsn));
        });
        table.bolt("POST", "/sdk/getMigrationInfo.nx", common, common, call -> Reply.ok());

        // NX.com member helpers
        table.bolt("POST", "/sdk/encryptForJoinNXKWithGPlus.nx", common, common, call ->
                Reply.ok(encrypted(call.param("email") + "|" + call.param("nexonName"))));
        table.bolt("POST", "/sdk/encryptForNXKRealNameAuthentication.nx", npsn, npsn, call ->
                Reply.ok(encrypted(String.valueOf(call.npsn))));
        table.bolt("POST", "/sdk/getNexonSNByNXKLogin.nx", common, common, call -> {
            String id = call.param("userID");
            if (isEmpty(id) || isEmpty(call.param("passwd"))) {
                return missing("userID/passwd");
            }
            long nexonSN = Math.abs((long) id.hashCode()) + 1;
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("memSNUuid", call.param("uuid"));
            result.put("nexonSN", nexonSN);
            result.put("nexonSNString", String.valueOf(nexonSN));
            result.put("id", id);
            result.put("pw", call.param("passwd"));
            return Reply.ok(result);
        });
        table.bolt("POST", "/sdk/getNexonSNByNaverCh.nx", common, common, call -> Reply.ok());

        // Terms
        table.bolt("POST", "/sdk/getTerms.nx", common, none, call -> {
            int termID = call.intParam("termID", 0);
            List<Map<String, Object>> terms = new ArrayList<>();
            for (Map<String, Object> term : termID <= 0 ? terms(call.state, 0, 1) : terms(call.state, 0)) {
                if (termID <= 0 || term.get("termID").equals(termID)) {
                    terms.add(term);
                }
            }
            if (terms.isEmpty()) {
                return Reply.error(NXToyErrorCode.INVALID_ARGS.getCode(), "No term " + termID + ".");
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("terms", terms);
            return Reply.ok(result);
        });
        table.bolt("POST", "/sdk/getTermsList.nx", common, common, call -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("terms", terms(call.state, call.npsn, call.intParam("termsApiVer", 2)));
            return Reply.ok(result);
        });
        table.bolt("POST", "/sdk/agreeTerms.nx", npsn, npsn, call -> {
            Reply refused = agree(call);
            if (refused != null) {
                return refused;
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("npToken", call.state.issueToken(call.npsn));
            result.put("agreeAt", utcNow());
            return Reply.ok(result);
        });
        table.bolt("POST", "/sdk/agreeTermsWithoutUpdateToyToken.nx", npsn, npsn, call -> {
            Reply refused = agree(call);
            if (refused != null) {
                return refused;
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("npToken", call.npToken());
            return Reply.ok(result);
        });

        // Policies
        table.bolt("POST", "/sdk/getPolicyList.nx", npsn, npsn, call -> {
            Member member = member(call.state, call.npsn);
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(policy(call.state, TYPE_PHONE_NUMBER, member.phoneStatus, TERM_PHONE, "Your phone number is kept for event news."));
            list.add(policy(call.state, TYPE_EMAIL, member.emailStatus, TERM_PRIVACY, "Your e-mail address is kept for event news."));
            list.add(policy(call.state, TYPE_AD_PUSH, 0, TERM_AD_PUSH, "You agreed to advertising push."));
            list.add(policy(call.state, TYPE_NIGHT_PUSH, 0, TERM_NIGHT_PUSH, "You agreed to night push."));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("policyList", list);
            return Reply.ok(result);
        });
        table.bolt("POST", "/sdk/getPolicy.nx", npsn, npsn, call -> {
            Member member = member(call.state, call.npsn);
            Map<String, Object> policy = new LinkedHashMap<>();
            if ("purchase".equals(call.param("type"))) {
                policy.put("code", ageCode(member.birth));
                policy.put("isTermsAgree", 1);
                policy.put("terms", Collections.emptyList());
            } else {
                // the answer to the phone-number term: 0 none yet, 1 agreed, 2 refused
                Integer isTermsAgree = member.terms.get(TERM_PHONE);
                policy.put("code", POLICY_KOREA_COLLECTION_PHONE_NUMBER);
                policy.put("isTermsAgree", isTermsAgree == null ? 0 : isTermsAgree);
                policy.put("terms", termsOf(call.state, TERM_PHONE));
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("policy", Collections.singletonList(policy));
            return Reply.ok(result);
        });
        table.bolt("POST", "/sdk/validatePolicy.nx", npsn, npsn, call -> {
            Member member = member(call.state, call.npsn);
            int code = POLICY_NONE;
            if (call.intParam("policy", 0) == POLICY_KOREA_COLLECTION_PHONE_NUMBER) {
                JsonObject data = call.json.has("data") && call.json.get("data").isJsonObject()
                        ? call.json.getAsJsonObject("data") : new JsonObject();
                String method = text(data, "method");
                String phone = text(data, "phone");
                synchronized (call.state.members) {
                    if ("put".equals(method)) {
                        boolean agree = data.has("isTermsAgree") ? data.get("isTermsAgree").getAsInt() == 1 : !isEmpty(phone);
                        member.phoneStatus = agree ? 1 : 2;
                        if (data.has("isTermsAgree")) {
                            member.terms.put(TERM_PHONE, member.phoneStatus);
                        }
                        if (!isEmpty(phone)) {
                            member.phoneNumber = phone;
                        }
                    } else if ("delete".equals(method)) {
                        member.phoneStatus = 2;
                    } else if (!"get".equals(method)) {
                        return missing("data.method");
                    }
                    // 2501: the number is collected; 2505: it is not (as the push setting dialogs read it)
                    code = member.phoneStatus == 1 ? POLICY_NONE_TARGET_USER : POLICY_KOREA_COLLECTION_PHONE_NUMBER;
                }
            } else if (call.intParam("policy", 0) == POLICY_JAPAN_SETTLEMENT) {
                // policy API version 1: the birth month of the funds-settlement check
                JsonObject data = call.json.has("data") && call.json.get("data").isJsonObject()
                        ? call.json.getAsJsonObject("data") : new JsonObject();
                String birth = text(data, "yyyyMM");
                if (isEmpty(birth) || !birth.matches("\\d{5,6}")) {
                    return missing("data.yyyyMM");
                }
                synchronized (call.state.members) {
                    member.birth = birth;
                }
                code = ageCode(birth);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("code", code);
            return Reply.ok(result);
        });
        table.bolt("POST", "/sdk/getEmailPolicy.nx", npsn, npsn, call -> subscription(call, TYPE_EMAIL, -1));
        table.bolt("POST", "/sdk/putEmailPolicy.nx", npsn, npsn, call ->
                isEmpty(call.param("email")) ? missing("email") : subscription(call, TYPE_EMAIL, 1));
        table.bolt("POST", "/sdk/deleteEmailPolicy.nx", npsn, npsn, call -> subscription(call, TYPE_EMAIL, 2));
        table.bolt("POST", "/sdk/getPhoneNumberPolicy.nx", npsn, npsn, call -> subscription(call, TYPE_PHONE_NUMBER, -1));
        table.bolt("POST", "/sdk/putPhoneNumberPolicy.nx", npsn, npsn, call ->
                isEmpty(call.param("phoneNumber")) ? missing("phoneNumber") : subscription(call, TYPE_PHONE_NUMBER, 1));
        table.bolt("POST", "/sdk/deletePhoneNumberPolicy.nx", npsn, npsn, call -> subscription(call, TYPE_PHONE_NUMBER, 2));
        table.bolt("POST", "/sdk/getFudnsSettlementPolicy.nx", npsn, npsn, call -> fundsSettlement(call, null));
        table.bolt("POST", "/sdk/putFundsSettlementPolicy.nx", npsn, npsn, call -> {
            String birth = call.param("birth");
            if (isEmpty(birth) || !birth.matches("\\d{5,6}")) {
                return missing("birth (yyyyMM)");
            }
            return fundsSettlement(call, birth);
        });
    }

    /** The account data of an npsn, made on first use. */
    public static Member member(ToyStubState state, long npsn) {
        synchronized (state.members) {
            Member member = state.members.get(npsn);
            if (member == null) {
                member = new Member();
                state.members.put(npsn, member);
            }
            return member;
        }
    }

    // ---- accounts

    private static Reply signIn(Call call) {
        int memType = call.intParam("memType", 0);
        String userID = call.param("userID");
        ToyStubState.Account account;
        boolean created = false;
        if (memType == NXToyLoginType.LoginTypeGuest.getValue()) {
            String uuid = call.param("uuid");
            if (isEmpty(uuid)) {
                return missing("uuid");
            }
            account = call.state.accountByUuid(uuid);
            if (account == null) {
                account = call.state.addAccount();
                account.uuid = uuid;
                account.loginType = memType;
                created = true;
            }
        } else if (memType == NXToyLoginType.LoginTypeEmail.getValue()) {
            account = find(call, memType, userID);
        } else {
            if (isEmpty(userID)) {
                return missing("userID");
            }
            account = find(call, memType, userID);
            if (account == null) {
                account = call.state.addAccount();
                account.id = userID;
                account.loginType = memType;
                created = true;
            }
            if (memType == NXToyLoginType.LoginTypeNXCom.getValue() && account.password == null) {
                account.password = call.param("passwd");
            }
        }
        Reply refusal = refusal(call, account);
        if (refusal != null) {
            return refusal;
        }
        return login(call, account, created);
    }

    /** The account of a login type and id (an e-mail address for e-mail accounts), or null. */
    private static ToyStubState.Account find(Call call, int memType, String userID) {
        if (memType == NXToyLoginType.LoginTypeGuest.getValue()) {
            return call.state.accountByUuid(call.param("uuid"));
        }
        if (memType == NXToyLoginType.LoginTypeEmail.getValue()) {
            return call.state.accountByEmail(userID);
        }
        ToyStubState.Account account = call.state.accountById(userID);
        return account != null && account.loginType == memType ? account : null;
    }

    /** 1203 for no account, 1405 for a wrong e-mail or NX.com password, or null. */
    private static Reply refusal(Call call, ToyStubState.Account account) {
        if (account == null) {
            return Reply.error(NXToyErrorCode.NPSN_NOT_FOUND.getCode(), "No such account.");
        }
        if (account.password != null && !account.password.equals(call.param("passwd"))) {
            return Reply.error(NXToyErrorCode.EMAIL_LOGIN_PASSWORD_INVALID.getCode(), "The password is wrong.");
        }
        return null;
    }

    private static ToyStubState.Account accountByGcId(ToyStubState state, String gcId) {
        if (gcId == null) {
            return null;
        }
        synchronized (state.members) {
            for (Map.Entry<Long, Member> entry : state.members.entrySet()) {
                if (gcId.equals(entry.getValue().gcId)) {
                    return state.accountByNpsn(entry.getKey());
                }
            }
        }
        return null;
    }

    /**
     * The login answer with a new npToken and the account's terms with their answers (termsAgree);
     * a withdrawn account is refused with 1301.
     */
    private static Reply login(Call call, ToyStubState.Account account, boolean created) {
        Member member = member(call.state, account.npsn);
        Map<String, Object> result = new LinkedHashMap<>();
        if (member.withdrawnAt != 0) {
            long left = WITHDRAWAL_GRACE_SECONDS - (System.currentTimeMillis() - member.withdrawnAt) / 1000;
            result.put("withdrawExpiresIn", (int) Math.max(left, 0));
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("errorCode", NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode());
            body.put("errorText", "The account is being withdrawn.");
            body.put("errorDetail", "");
            body.put("result", result);
            return Reply.json(body);
        }
        result.put("npToken", call.state.issueToken(account.npsn));
        result.put("loginResultType", 0);
        result.put("npSN", account.npsn);
        result.put("isNewUser", created ? 1 : 0);
        result.put("umKey", "UM" + account.npsn);
        result.put("withdrawExpiresIn", 0);
        result.put("termsAgree", terms(call.state, account.npsn, call.intParam("termsApiVer", 2)));
        return Reply.ok(result);
    }

    private static Reply recover(Call call, ToyStubState.Account account) {
        Reply refusal = refusal(call, account);
        if (refusal != null) {
            return refusal;
        }
        member(call.state, account.npsn).withdrawnAt = 0;
        return login(call, account, false);
    }

    private static Reply createMoveCode(Call call) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            code.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        MoveCode moveCode = new MoveCode();
        moveCode.npsn = call.npsn;
        moveCode.expiresAt = System.currentTimeMillis() + MOVE_CODE_LIFETIME_MS;
        synchronized (call.state.moveCodes) {
            call.state.moveCodes.put(code.toString(), moveCode);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("mgToken", code.toString());
        return Reply.ok(result);
    }

    /** The code if it is known, unused and not expired (taken when take is set), else null. */
    private static MoveCode moveCode(Call call, String code, boolean take) {
        synchronized (call.state.moveCodes) {
            MoveCode moveCode = code == null ? null : call.state.moveCodes.get(code);
            if (moveCode == null || moveCode.used || moveCode.expiresAt < System.currentTimeMillis()) {
                return null;
            }
            moveCode.used = take;
            return moveCode;
        }
    }

    private static Reply migrated(Call call, ToyStubState.Account account) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("npsn", account.npsn);
        result.put("npToken", call.state.issueToken(account.npsn));
        return Reply.ok(result);
    }

    // ---- service settings

    private static Map<String, Object> enter(Call call) {
        Map<String, Object> result = new LinkedHashMap<>();
        String svcID = call.npparams.has("svcID") && !call.npparams.get("svcID").isJsonNull()
                ? call.npparams.get("svcID").getAsString() : "";
        result.put("serviceTitle", "Returners");
        result.put("serviceClientId", "returners-" + svcID);
        // The API versions the client says it speaks are the ones the service uses.
        result.put("termsApiVer", call.state.termsApiVer != 0 ? call.state.termsApiVer : call.intParam("termsApiVer", 2));
        result.put("policyApiVer", call.state.policyApiVer != 0 ? call.state.policyApiVer : call.intParam("policyApiVer", 2));
        result.put("pushServiceVersion", 2);
        result.put("basePlate", Arrays.asList(PlateRoutes.plate(0), PlateRoutes.plate(1)));
        result.put("customerService", PlateRoutes.customerService());
        result.put("endingBanner", PromotionRoutes.endingBanner());
        return result;
    }

    private static String country(int mcc, String acceptCountry) {
        if (mcc == 450) {
            return "KR";
        } else if (mcc == 440 || mcc == 441) {
            return "JP";
        } else if (mcc >= 310 && mcc <= 316) {
            return "US";
        } else if (mcc == 234 || mcc == 235) {
            return "GB";
        }
        return isEmpty(acceptCountry) ? "KR" : acceptCountry;
    }

    private static Map<String, Object> encrypted(String value) {
        byte[] bytes = new NXCrypto().encrypt(value.getBytes(StandardCharsets.UTF_8), NXToyCryptoType.COMMON, 0);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("encrypt", NXByteUtil.bytesToHexString(bytes));
        return result;
    }

    // ---- terms

    /** All terms, with isAgree of the npsn's account (0 when unknown). */
    private static List<Map<String, Object>> terms(ToyStubState state, long npsn) {
        return terms(state, npsn, 2);
    }

    /**
     * The terms of a terms API version. Version 1 lists only terms the user must agree to (the
     * advertising push one among them); its optional answers (night push, phone number) travel
     * apart (getPolicy, validatePolicy).
     */
    private static List<Map<String, Object>> terms(ToyStubState state, long npsn, int termsApiVer) {
        Member member = npsn == 0 || state.accountByNpsn(npsn) == null ? new Member() : member(state, npsn);
        List<Map<String, Object>> terms = new ArrayList<>();
        terms.add(term(member, TERM_SERVICE, "Terms of Service", true, Collections.emptyList()));
        terms.add(term(member, TERM_PRIVACY, "Privacy Policy", true, Collections.emptyList()));
        if (termsApiVer == 1) {
            terms.add(term(member, TERM_AD_PUSH, "Advertising push", true, Arrays.asList("push", "toast")));
            return terms;
        }
        terms.add(term(member, TERM_AD_PUSH, "Advertising push", false, Arrays.asList("push", "toast")));
        terms.add(term(member, TERM_NIGHT_PUSH, "Night push", false, Arrays.asList("nightpush", "toast")));
        terms.add(term(member, TERM_PHONE, "Phone number collection", false, Collections.emptyList()));
        return terms;
    }

    private static List<Map<String, Object>> termsOf(ToyStubState state, int termID) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> term : terms(state, 0)) {
            if (term.get("termID").equals(termID)) {
                list.add(term);
            }
        }
        return list;
    }

    /** isOptional -1 and optional 0 mark a required term; 0 and 1 an optional one. */
    private static Map<String, Object> term(Member member, int termID, String title, boolean required, List<String> type) {
        Map<String, Object> term = new LinkedHashMap<>();
        term.put("termID", termID);
        term.put("title", title);
        term.put("contents", "The " + title + " of Returners.");
        Integer isAgree = member.terms.get(termID);
        term.put("isAgree", isAgree == null ? 0 : isAgree);
        term.put("isOptional", required ? -1 : 0);
        term.put("optional", required ? 0 : 1);
        term.put("isUpdate", 0);
        term.put("type", type);
        return term;
    }

    /** Keeps the answers; a required term not agreed refuses them all (10005). */
    private static Reply agree(Call call) {
        Member member = member(call.state, call.npsn);
        JsonElement terms = call.json.get("terms");
        if (terms == null || !terms.isJsonArray()) {
            return null;
        }
        for (JsonElement term : terms.getAsJsonArray()) {
            JsonObject object = term.getAsJsonObject();
            int termID = object.get("termID").getAsInt();
            if ((termID == TERM_SERVICE || termID == TERM_PRIVACY)
                    && (!object.has("isAgree") || object.get("isAgree").getAsInt() != 1)) {
                return Reply.error(NXToyErrorCode.INVALID_ARGS.getCode(), "The required term " + termID + " is not agreed.");
            }
        }
        synchronized (call.state.members) {
            for (JsonElement term : terms.getAsJsonArray()) {
                JsonObject object = term.getAsJsonObject();
                member.terms.put(object.get("termID").getAsInt(), object.has("isAgree") ? object.get("isAgree").getAsInt() : 0);
            }
        }
        return null;
    }

    // ---- policies

    private static Map<String, Object> policy(ToyStubState state, int type, int status, int termID, String agreeToast) {
        Map<String, Object> policy = new LinkedHashMap<>();
        policy.put("type", type);
        policy.put("status", status);
        policy.put("termsList", termsOf(state, termID));
        policy.put("agreeToast", agreeToast);
        return policy;
    }

    /** Reads (status -1) or sets the e-mail or phone policy; isSubscription is 1 while agreed. */
    private static Reply subscription(Call call, int type, int status) {
        Member member = member(call.state, call.npsn);
        int current;
        synchronized (call.state.members) {
            if (type == TYPE_EMAIL) {
                if (status >= 0) {
                    member.emailStatus = status;
                }
                current = member.emailStatus;
            } else {
                if (status >= 0) {
                    member.phoneStatus = status;
                    if (status == 1) {
                        member.phoneNumber = call.param("phoneNumber");
                    }
                }
                current = member.phoneStatus;
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        if (type == TYPE_EMAIL) {
            result.put("policy", policy(call.state, TYPE_EMAIL, current, TERM_PRIVACY, ""));
        }
        result.put("isSubscription", current == 1 ? 1 : 0);
        return Reply.ok(result);
    }

    /**
     * The funds-settlement policy: refused (2) until a birth month is given, then agreed (1);
     * isSubscription 1 for an adult (20 or older), 2 for a minor, 0 while unknown.
     */
    private static Reply fundsSettlement(Call call, String birth) {
        Member member = member(call.state, call.npsn);
        synchronized (call.state.members) {
            if (birth != null) {
                member.birth = birth;
            }
            birth = member.birth;
        }
        int isSubscription = 0;
        if (birth != null) {
            isSubscription = isAdult(birth) ? 1 : 2;
        }
        Map<String, Object> policy = new LinkedHashMap<>();
        policy.put("type", TYPE_FUNDS_SETTLEMENT);
        policy.put("status", birth == null ? 2 : 1);
        policy.put("termsList", Collections.emptyList());
        policy.put("agreeToast", "");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("policy", policy);
        result.put("isSubscription", isSubscription);
        return Reply.ok(result);
    }

    /** 20 or older by the birth month yyyyMM. */
    private static boolean isAdult(String birth) {
        Calendar now = Calendar.getInstance();
        int months = (now.get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4))) * 12
                + now.get(Calendar.MONTH) + 1 - Integer.parseInt(birth.substring(4));
        return months >= 20 * 12;
    }

    /** Policy API version 1's purchase code: the birth month is asked (2502), a minor (2503), an adult (2504). */
    private static int ageCode(String birth) {
        if (birth == null) {
            return POLICY_JAPAN_SETTLEMENT;
        }
        return isAdult(birth) ? POLICY_JAPAN_OVER_AGE : POLICY_JAPAN_UNDER_AGE;
    }

    // ---- helpers

    private static Reply missing(String what) {
        return Reply.error(NXToyErrorCode.INVALID_ARGS.getCode(), what + " is missing.");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String utcNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
