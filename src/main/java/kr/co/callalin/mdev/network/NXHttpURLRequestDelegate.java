package kr.co.callalin.mdev.network;

/**
 * Receives the progress and the outcome of an {@link NXHttpURLRequest}, on the thread that runs
 * exec().
 */
public interface NXHttpURLRequestDelegate {

    /**
     * A chunk of the body; totalSize is the announced length (-1 if unknown), currentSize the
     * number of bytes read so far.
     */
    void onDataReceive(byte[] bytes, int totalSize, int currentSize);

    /**
     * The server answered; an HTTP error status sets bErr and errmsg.
     */
    void onComplete(NXHttpURLRequestResult result);

    /**
     * The server could not be reached or the connection broke.
     */
    void onError(Exception e);
}
