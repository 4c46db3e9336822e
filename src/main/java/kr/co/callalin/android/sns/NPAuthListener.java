package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * Result of a sign-in plug-in call: 0 on success, else an error code with its text; the data (ids,
 * tokens, "toyresult"/"toysession" JSON) may be null.
 */
public interface NPAuthListener {
    /**
     * Check errorCode before reading resultData, which may be null.
     */
    void onResult(int errorCode, String errorText, Bundle resultData);
}
