package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The frame of the account menu screens: a full-screen dialog with a header (title, back and
 * close buttons). Each screen opens the next one itself and closes with onDismiss; only the
 * screens report to listener.
 */
public abstract class NPAccountMenuDialogBase extends Dialog {

    /** The drawable the menu buttons take as their background, when the app has one by that name. */
    protected static final String BUTTON_IMG_NAME = "btn_b01_n";

    /** Taps closer together than this are taken as one (isClickable). */
    private static final long CLICK_INTERVAL_MS = 500;

    protected Activity mActivity;
    protected NPListener listener;
    protected NPAccount npAccount;
    protected NXToyLocaleManager localeManager;
    protected NXToySessionManager sessionManager;
    protected int loginType;
    /**
     * Colors ("#rrggbb") of the texts and of the button texts, which the screens read; nothing sets
     * them, so the layouts' colors hold.
     */
    protected String textColor;
    protected String btnTextColor;
    /** Set while a request of the screen runs: back then neither closes nor goes back. */
    protected boolean isProcessing;

    private TextView titleView;
    private View backBtn;
    private View closeBtn;
    private long lastClickTime;

    /**
     * The fields are set here, before the subclasses' field initializers run (they read
     * npAccount and mActivity).
     */
    public NPAccountMenuDialogBase(Activity activity, NPListener listener) {
        // The window takes the activity's default toy theme; setFrame later sizes it to the full
        // screen.
        super(activity, NPDialogBase.getToyDefaultTheme(activity));
        this.mActivity = activity;
        this.listener = listener;
        this.npAccount = NPAccount.getInstance(activity);
        this.localeManager = NXToyLocaleManager.getInstance();
        this.sessionManager = NXToySessionManager.getInstance();
        // The login type is read once, so the screen keeps the type it was opened with.
        this.loginType = npAccount.getLoginType();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside never closes the screen; only the header buttons and back do.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Call after setContentView: the window fills the screen and the header's views are found.
     */
    protected void setFrame() {
        // This has to follow setContentView. Before it, the finds return null, and the null checks
        // in this class then skip the header.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleView = (TextView) findViewById(R.id.title);
        backBtn = findViewById(R.id.backBtn);
        closeBtn = findViewById(R.id.closeBtn);
    }

    protected void disableBackBtn(boolean disable) {
        if (backBtn != null) {
            backBtn.setVisibility(disable ? View.GONE : View.VISIBLE);
        }
    }

    /** The header's title. */
    @Override
    public void setTitle(CharSequence title) {
        // Before setFrame, titleView is null and the title is dropped, not passed to the Dialog.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Gives btn the drawable named imgName as its background; nothing when there is none.
     */
    protected void setImage(View btn, String imgName) {
        // getIdentifier returns 0 when no drawable has that name, and the button then keeps its
        // own background.
        int resId = mActivity.getResources().getIdentifier(imgName, "drawable", mActivity.getPackageName());
        if (btn != null && resId != 0) {
            btn.setBackgroundResource(resId);
        }
    }

    /** False for a tap that follows the last accepted one too closely (a double tap). */
    protected boolean isClickable() {
        long now = SystemClock.elapsedRealtime();
        // A lastClickTime of 0 means no tap has been accepted yet. elapsedRealtime does not jump
        // when the clock is set. A rejected tap does not move lastClickTime, so taps at 1000, 1300
        // and 1600 ms accept 1000 and 1600.
        if (lastClickTime != 0 && now - lastClickTime < CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /** Closes the screen without a result, e.g. when it opened the next one. */
    protected void onDismiss() {
        dismiss();
    }

    /** The header's back button: as the back key. */
    public void onBackBtnClick() {
        onBackPressed();
    }

    /** The header's close button: closes the screen, without a result. */
    public void onCloseBtnClick() {
        dismiss();
    }

    /**
     * Call this after setFrame, or the header buttons are null and get no listener. Subclasses
     * call super first and then wire their own buttons.
     */
    protected void setOnClickListener() {
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickable()) {
                        onBackBtnClick();
                    }
                }
            });
        }
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickable()) {
                        onCloseBtnClick();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // While isProcessing is set, neither the back key nor the header's back button, which
        // comes here, closes the screen.
        if (!isProcessing) {
            dismiss();
        }
    }
}
