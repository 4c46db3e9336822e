package kr.co.callalin.mdev.network;

import java.util.List;
import java.util.Map;

/**
 * What the server answered to an {@link NXHttpURLRequest}.
 */
public class NXHttpURLRequestResult {
    /** true for an HTTP error status (400 and above). */
    public boolean bErr;
    public int httpStatus;
    public byte[] bytes;
    /**
     * Set only with bErr, as status and reason phrase, for example "404 Not Found".
     */
    public String errmsg;
    public Map<String, List<String>> responseHeaders;
}
