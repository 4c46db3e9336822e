/*
 * A RelativeLayout that makes one login button for each membership type it is given, orders the
 * buttons by display priority and places them in the middle container according to screen
 * orientation. After inflation, initView caches the child views and creates the empty button list.
 * setMembershipList replaces the buttons and redraws them. setOnLoginButtonClickListener only
 * reaches buttons already in the list, so it must be called after setMembershipList. updateLayout
 * runs again on every configuration change and moves the same Button objects into new rows;
 * portrait gives one button per row, and landscape gives two per row once there are more than
 * three buttons.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.core.log.NXLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

public class NPLoginSelectView  extends RelativeLayout {
    // 가로일때 1줄 최대 노출 개수
    private static final int LANDSCAPE_SINGLE_LINE_MAX_COUNT = 3;

    private View headerView;
    private LinearLayout containerLayout;
    private NPScrollView scrollView;
    private TextView loginGuideTextView;

    // 노출순서대로 정렬
    private List<Button> loginButtonList;

    public NPLoginSelectView(Context context) {
        super(context);
    }

    public NPLoginSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NPLoginSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initView();
    }

    /**
     * The close button is looked up again on each call instead of being cached.
     */
    public void setOnCloseButtonClickListener(OnClickListener onClickListener) {
        View closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(onClickListener);
    }

    /**
     * The same listener goes to every current button; buttons that a later setMembershipList
     * creates start without it.
     */
    public void setOnLoginButtonClickListener(OnClickListener onClickListener) {
        for(int i = 0 ; i < loginButtonList.size(); i++){
            loginButtonList.get(i).setOnClickListener(onClickListener);
        }
    }

    public void setMembershipList(List<Integer> membershipList) {
        NXLog.debug("setMembershipList :" + membershipList);

        // A null list leaves the current buttons and layout as they are, while an empty list
        // clears the buttons and empties the container.
        if(membershipList == null){
            NXLog.debug("membershipList is null");
            return;
        }

        // Old buttons leave the list here but stay attached to the container until updateLayout
        // detaches them.
        loginButtonList.clear();

        Button loginBtn;

        for(int i = 0; i < membershipList.size() ; i++) {
            int membershipType = membershipList.get(i);
            loginBtn = createLoginButton(membershipType);
            loginButtonList.add(loginBtn);
        }

        // Sorting is skipped for zero or one button; Collections.sort is stable, so buttons with
        // equal priority keep their input order.
        if(loginButtonList.size() >= 2)
            Collections.sort(loginButtonList, new Comparator<Button>() {
                @Override
                public int compare(Button btn1, Button btn2) {
                    int btn1Order = NPLoginUIUtil.getDisplayPriority((int) btn1.getTag());
                    int btn2Order = NPLoginUIUtil.getDisplayPriority((int) btn2.getTag());

                    // A negative result puts btn1 first; for example, priorities 1 and 3 give -2,
                    // so the priority 1 button comes first.
                    return (btn1Order - btn2Order);
                }
            });

        updateLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On rotation the rows are rebuilt from the current orientation, using the buttons already
        // in the list.
        updateLayout();
    }

    public void setHidden(boolean hidden) {
        if(hidden) {
            // INVISIBLE keeps each view's space, so the surrounding layout does not shift when it
            // is hidden.
            headerView.setVisibility(View.INVISIBLE);
            containerLayout.setVisibility(View.INVISIBLE);
            loginGuideTextView.setVisibility(View.INVISIBLE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.VISIBLE);
            loginGuideTextView.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        headerView = findViewById(R.id.topContainer);
        // The back button is hidden with INVISIBLE, so it still takes up space in the header.
        findViewById(R.id.backBtn).setVisibility(View.INVISIBLE);
        containerLayout = (LinearLayout) findViewById(R.id.midContainer);
        scrollView = (NPScrollView) findViewById(R.id.login_select_scrollview);
        // Scrolling starts disabled; updateLayout turns it on when there are seven or more
        // buttons.
        scrollView.setScrollEnabled(false);

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        // The title and guide text, including the loginGuideTextView field, are only set when a
        // locale manager instance exists.
        if(localeManager != null){
            TextView titleTextView = (TextView) findViewById(R.id.title);
            titleTextView.setText(localeManager.getString(R.string.np_email_login_title));
            loginGuideTextView = (TextView) findViewById(R.id.tvMessageArea);
            loginGuideTextView.setText(localeManager.getString(R.string.np_login_guide_msg));
        }

        loginButtonList = new ArrayList<Button>();
    }

    private Button createLoginButton(int membershipType) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflating with a null root ignores the layout params of the button's XML root, so the
        // button gets default params when a container adds it.
        Button btn = (Button) layoutInflater.inflate(R.layout.np_login_button, null);
        int selectorId = NPLoginUIUtil.getLoginSelectorResourceId(membershipType);
        // A result of -1 means no selector, and the button keeps the background from its layout.
        if (selectorId != -1)
            btn.setBackgroundResource(selectorId);
        btn.setText(NPLoginUIUtil.getLoginButtonDisplayText(membershipType));
        btn.setTag(membershipType);
        return btn;
    }

    private void updateLayout() {
        // Once turned on, scrolling is never turned off again here, even if a later list has fewer
        // buttons.
        if(loginButtonList.size() >= 7){ // 로그인 타입이 7개 이상 넘어왔을 경우
            scrollView.setScrollEnabled(true);
        }

        // A View can have only one parent, and addView throws if a button still sits in an old
        // horizontal row. Clearing the container alone would not detach buttons nested inside
        // those rows.
        removeParentViewOfLoginButton();
        containerLayout.removeAllViews();

        Configuration configuration = getResources().getConfiguration();
        int rotation = configuration.orientation;

        // Any orientation other than portrait, undefined included, takes the landscape path.
        if(rotation == Configuration.ORIENTATION_PORTRAIT)
            drawPortraitView();
        else
            drawLandscapeView();
    }

    //    세로일때는 1줄에 1개씩만 표시
    private void drawPortraitView(){
        NXLog.debug("port loginButton size:" + loginButtonList.size());
        drawLinear();
    }


    //    가로일때는 1줄에 2개씩 표시, 단 3개 이하일때는 세로와 같이 표시
    private void drawLandscapeView(){
        NXLog.debug("land loginButton size:" + loginButtonList.size());

        if (loginButtonList.size() <= LANDSCAPE_SINGLE_LINE_MAX_COUNT) {
            drawLinear();
        } else {
            LinearLayout linear = null;

            // One params object is shared by every row; each row wraps its two buttons.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // With five buttons, indexes 0–1 and 2–3 fill two rows, and index 4 starts a third row
            // that is still open when the loop ends.
            for (int i = 0; i < loginButtonList.size(); i++) {

                if (i % 2 == 0) {
                    linear = new LinearLayout(getContext());
                    linear.setLayoutParams(params);
                    linear.setOrientation(LinearLayout.HORIZONTAL);
                }

                linear.addView(loginButtonList.get(i));

                if (i % 2 == 1) {
                    containerLayout.addView(linear);
                    linear = null;
                }
            }

            // This adds the last row when it holds a single button, which happens with an odd
            // count.
            if( linear != null ) containerLayout.addView(linear);
        }
    }

    /**
     * Buttons are appended straight into the container in their sorted order, one per row.
     */
    private void drawLinear() {
        for (int i = 0; i < loginButtonList.size(); i++) {
            Button btn = loginButtonList.get(i);
            containerLayout.addView(btn);
        }
    }

    private void removeParentViewOfLoginButton() {
        for (int i = 0; i < loginButtonList.size(); i++) {
            Button btn = loginButtonList.get(i);
            ViewParent vp = btn.getParent();
            if(vp != null) {
                ViewGroup vg = (ViewGroup) vp;
                vg.removeView(btn);
            }
        }
    }
}
