// Part of the stand-in for the game's servers (see ToyStubServer): what the server remembers.
package com.callalin.stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The small shared state the routes answer from, fresh at each ToyStubServer.start(). Areas add
 * the fields their routes need (agreements, policies, backup codes, stamps, ...).
 */
public class ToyStubState {

    /** A user account. */
    public static class Account {
        public long npsn;
        public String uuid;
        public String email;
        public String password;
        public String id;
        public int loginType;
    }

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Long> tokens = new HashMap<>();
    /** Store stamps in issue order (StoreRoutes; lock the list to use it). */
    public final List<StoreRoutes.Stamp> stamps = new ArrayList<>();
    /** Each account's terms, policies, links and withdrawal, by npsn (AuthRoutes; lock the map to use it). */
    public final Map<Long, AuthRoutes.Member> members = new HashMap<>();
    /** Codes of createMGToken(ForGcid) by code (AuthRoutes; lock the map to use it). */
    public final Map<String, AuthRoutes.MoveCode> moveCodes = new HashMap<>();
    /** Push registration and consent by npsn (PushRoutes; lock the map to use it). */
    public final Map<Long, PushRoutes.Device> pushDevices = new HashMap<>();
    /** Banner clicks by "groupCode/bannerSN" (PromotionRoutes; lock the map to use it). */
    public final Map<String, Integer> bannerClicks = new HashMap<>();
    /** Files received by the CS upload, in arrival order (BoardRoutes; lock the list to use it). */
    public final List<BoardRoutes.Upload> csUploads = new ArrayList<>();
    /** The terms and policy API versions the service answers in EnterToy; 0: the ones the client asks for (AuthRoutes). */
    public volatile int termsApiVer;
    public volatile int policyApiVer;
    private long nextNpsn = 1000001;
    /** Analytics batches received by /api/raw ({nxa,nxenv,nxv,e:[events]}), in arrival order (AnalyticsRoutes; lock the list to use it). */
    public final List<com.google.gson.JsonObject> analyticsBatches = new ArrayList<>();
    /** The log JSON of each NexonLog send to /client.all (AnalyticsRoutes; lock the list to use it). */
    public final List<String> statsLogs = new ArrayList<>();

    /** A new account with the next npsn; the caller fills the other fields. */
    public synchronized Account addAccount() {
        Account account = new Account();
        account.npsn = nextNpsn++;
        accounts.add(account);
        return account;
    }

    public synchronized Account accountByNpsn(long npsn) {
        for (Account account : accounts) {
            if (account.npsn == npsn) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account accountByUuid(String uuid) {
        for (Account account : accounts) {
            if (uuid != null && uuid.equals(account.uuid)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account accountByEmail(String email) {
        for (Account account : accounts) {
            if (email != null && email.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account accountById(String id) {
        for (Account account : accounts) {
            if (id != null && id.equals(account.id)) {
                return account;
            }
        }
        return null;
    }

    /** A new npToken for the npsn, accepted from now on. */
    public synchronized String issueToken(long npsn) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, npsn);
        return token;
    }

    public synchronized boolean isValidToken(long npsn, String token) {
        Long owner = token == null ? null : tokens.get(token);
        return owner != null && owner == npsn;
    }

    /** The npsn a token was issued to, or 0 (PushRoutes: the push server gets the npToken in the body). */
    public synchronized long npsnOfToken(String token) {
        Long owner = token == null ? null : tokens.get(token);
        return owner == null ? 0 : owner;
    }

    /** Forgets every token of the npsn, so its next request is answered "token expired". */
    public synchronized void expireTokens(long npsn) {
        tokens.values().removeIf(owner -> owner == npsn);
    }
}
