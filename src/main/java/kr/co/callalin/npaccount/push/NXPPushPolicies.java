package kr.co.callalin.npaccount.push;

import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's push consent: the ad and night policies (null until known or set) and the game's own
 * kinds. toString gives JSON that NXJsonUtil.fromObject reads back.
 */
public class NXPPushPolicies {
    private static final String KEY_AD_POLICY = "1";
    private static final String KEY_NIGHT_POLICY = "2";

    private NXPPushPolicy adPolicy;
    private NXPPushPolicy nightPolicy;
    /**
     * It starts empty, but an instance read from JSON may leave it null. Read it through
     * getGamePolicyList.
     */
    private List<NXPPushPolicy> gamePolicyList = new ArrayList<>();

    public NXPPushPolicy getAdPolicy() {
        return adPolicy;
    }

    public void setAdPolicy(NXPPushPolicy adPolicy) {
        this.adPolicy = adPolicy;
    }

    public NXPPushPolicy getNightPolicy() {
        return nightPolicy;
    }

    public void setNightPolicy(NXPPushPolicy nightPolicy) {
        this.nightPolicy = nightPolicy;
    }

    /**
     * Creates the ad policy (key "1") when there is none yet.
     */
    public void setEnableAdPolicy(boolean enabled) {
        // An existing policy keeps its name. A newly created one has a null name.
        if (adPolicy == null) {
            adPolicy = new NXPPushPolicy(KEY_AD_POLICY, enabled, null);
        } else {
            adPolicy.setEnabled(enabled);
        }
    }

    /**
     * Creates the night policy (key "2") when there is none yet.
     */
    public void setEnableNightPolicy(boolean enabled) {
        if (nightPolicy == null) {
            nightPolicy = new NXPPushPolicy(KEY_NIGHT_POLICY, enabled, null);
        } else {
            nightPolicy.setEnabled(enabled);
        }
    }

    /**
     * Replaces a game policy with the same key, or adds it.
     */
    public void putGamePolicy(NXPPushPolicy policy) {
        List<NXPPushPolicy> list = getGamePolicyList();
        for (int i = 0; i < list.size(); i++) {
            // Keys compare with equals, so a stored policy with a null key throws
            // NullPointerException here.
            if (list.get(i).getKey().equals(policy.getKey())) {
                // The policy is replaced at the same index, so the order stays. Added only through
                // here, each key appears at most once.
                list.set(i, policy);
                return;
            }
        }
        list.add(policy);
    }

    /**
     * Never null, also for an instance read from JSON without the list.
     */
    public List<NXPPushPolicy> getGamePolicyList() {
        if (gamePolicyList == null) {
            gamePolicyList = new ArrayList<>();
        }
        return gamePolicyList;
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
