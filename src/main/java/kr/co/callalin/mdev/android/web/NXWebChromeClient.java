package kr.co.callalin.mdev.android.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets a page's file input pick a file: the callback the WebView hands over is kept and a picker
 * is started with request code {@link #FILE_CHOOSER_REQUEST_CODE}. Whoever receives the
 * activity's result passes the picked uri to the kept callback and clears it.
 */
public class NXWebChromeClient extends WebChromeClient {

    /**
     * The activity's onActivityResult matches on this code, so it must differ from the activity's
     * other request codes.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 1;

    private final Activity activity;

    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadMessage;

    public NXWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the picker for any openable file.
     */
    protected void showFileSelector() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // The picked file arrives in the activity's onActivityResult, not here. The kept callback
        // waits until that handler answers it.
        activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST_CODE);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A page waits for its callback: an unanswered earlier one is answered with nothing.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        showFileSelector();
        // Returning true tells the WebView the callback is taken. It must then be answered once,
        // with null for a cancel, or the page's file input stays blocked.
        return true;
    }

    /**
     * The file-input hook of WebViews before Android 5.0.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {
        this.uploadMessage = uploadMessage;
        showFileSelector();
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }
}
