package kr.co.callalin.android.sns.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Facebook share through the Facebook app: an ACTION_SEND intent aimed at its package.
 */
public class NPFacebook {

    private static final String PACKAGE_NAME = "com.facebook.katana";

    public NPFacebook(Context context) {
    }

    /**
     * Opens the Facebook app's share screen with the url (the app takes the link; title goes as the
     * subject). savedInstanceState is not needed by the app share.
     */
    public void share(Activity activity, Bundle savedInstanceState, String title, String content, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Plain text, so the link travels as EXTRA_TEXT.
        intent.setType("text/plain");
        // setPackage limits the intent to the Facebook app. Without that app installed,
        // startActivity throws ActivityNotFoundException.
        intent.setPackage(PACKAGE_NAME);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(intent);
    }
}
