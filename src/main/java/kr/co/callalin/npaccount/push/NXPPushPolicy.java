package kr.co.callalin.npaccount.push;

/**
 * One kind of push the user may accept or refuse, by the push server's key ("1" ad push, "2" night
 * push, other keys the game's own kinds).
 */
public class NXPPushPolicy {
    private String key;
    private boolean enabled;
    /** The server's name of the kind; the game reads it in the JSON of getPushPolicy. */
    private String name;

    /**
     * A null enable (missing in the server's answer) counts as refused.
     */
    public NXPPushPolicy(String key, Boolean enable, String name) {
        this.key = key;
        // Unboxing a null Boolean would throw; the null check maps it to false.
        this.enabled = enable != null && enable;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
