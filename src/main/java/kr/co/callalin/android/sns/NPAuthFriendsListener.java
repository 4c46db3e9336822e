package kr.co.callalin.android.sns;

import android.os.Bundle;

import java.util.List;

/**
 * Result of a plug-in's friends list: one Bundle per friend, and whether a next page exists.
 */
public interface NPAuthFriendsListener {
    /**
     * When hasNext is true, getFriends with nextPage true fetches the following page.
     */
    void onResult(int errorCode, String errorText, boolean hasNext, List<Bundle> friends);
}
