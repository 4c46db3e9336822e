package kr.co.callalin.android.sns.email;

import android.os.Bundle;

/**
 * Result of an e-mail screen: 0 with "toyresult"/"toysession", 90204 to go back a step, 90201 when
 * closed, or a server code.
 */
public interface NPEmailListener {
    /**
     * On 90204 the caller shows the previous screen again.
     */
    void onComplete(int errorCode, String errorText, Bundle data);
}
