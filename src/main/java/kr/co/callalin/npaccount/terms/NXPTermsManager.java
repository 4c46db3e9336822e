/*
 * Terms-of-service handling as a singleton. Each call reads the stored terms API version and
 * delegates list, agree and display work to a fresh NXPTermsV1 (version 1) or NXPTermsV2 (any
 * other version). Around that delegation it keeps pre-agreement results in the common preferences
 * as an agree flag plus the serialized terms, which later lets the terms list be answered without
 * the server. It also merges term lists by termID to carry titles across. Entry checks decide per
 * version whether pending terms need the agreement screen or can go straight to the session. A
 * policy dialog lets the user agree to extra terms, which are then marked and submitted.
 */
package kr.co.callalin.npaccount.terms;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV1;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV2;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.board.NPWebDialogFullScreen;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 이용약관에 대한 기능을 제공하는 클래스
 *
 * <p>
 * 이용약관 취급을 담당하는 클래스이다.<br>
 * 이용약관을 가져오거나, 설정하거나 UI를 표기할 때 사용한다.
 * </p>
 *
 */
public class NXPTermsManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile NXPTermsManager instance;

    private NXPTermsManager() {

    }

    public static NXPTermsManager getInstance() {
        if(instance == null) {
            synchronized (NXPTermsManager.class) {
                if(instance == null) {
                    instance = new NXPTermsManager();
                }
            }
        }
        return instance;
    }

    /**
     * isAgree states of a term: no answer yet, agreed, declined.
     */
    public static final int TERMS_NONE     = 0;
    public static final int TERMS_AGREE    = 1;
    public static final int TERMS_DISAGREE = 2;
    /**
     * Values of a term's optional field.
     */
    public static final int TERMS_TYPE_REQUIRED  = 0;
    public static final int TERMS_TYPE_OPTIONAL  = 1;

    /**
     * Public flag shared with callers; the pre-agreement callback resets it to false whatever the
     * result.
     */
    public boolean isPreAgreement = false;

    private int getTermsVersion() {
        return NXToyCommonPreferenceController.getInstance().getTermsApiVer();
    }

    /**
     * Any version other than 1, including 0, selects NXPTermsV2. A new object is built on every
     * call, so a stored version change applies from the next call.
     */
    private NXPTerms createNXPTerms() {
        return getTermsVersion() == 1 ? new NXPTermsV1() : new NXPTermsV2();
    }

    /**
     * 서버로부터 이용약관 리스트를 가져오는 함수
     *
     * @param listener 응답값을 받을 리스너
     *
     * @see kr.co.callalin.npaccount.auth.result.NXToyTermsListResult
     */

    public void getTermsList(NPListener listener) {

        NXPTerms terms = createNXPTerms();
        terms.getTermsList(listener);
    }


    /**
     * 이용약관을 동의함을 알리는 함수
     *
     * @param activity 호출 Activity
     * @param termsList 동의한 이용약관 List
     * @param listener 응답값을 받을 리스너
     *
     * @see kr.co.callalin.npaccount.auth.result.NXToyTermsListResult
     * @see kr.co.callalin.npaccount.terms.NXPTermsManager#getTermsList(NPListener)
     */

    public void agree(Activity activity, List<NXToyTerm> termsList, NPListener listener) {

        NXPTerms terms = createNXPTerms();
        terms.agree(activity, termsList, listener);
    }

    /**
     * 이용약관을 동의함을 알리는 함수
     *
     * @param termsList 동의한 이용약관 List
     * @param listener 응답값을 받을 리스너
     *
     * @see kr.co.callalin.npaccount.auth.result.NXToyTermsListResult
     * @see kr.co.callalin.npaccount.terms.NXPTermsManager#getTermsList(NPListener)
     */

    public void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termsList, NPListener listener) {

        NXPTerms terms = createNXPTerms();
        terms.agreeTermsWithoutUpdateToyToken(termsList, listener);
    }

    public void showTermsOfAgree(final Activity activity, final NPListener listener) {

        NPListener preAgreementListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {

                isPreAgreement = false;
                // The tag is rewritten to SaveTermsOfAgree for both outcomes, so callers receive
                // this result under that tag rather than the inner request's.
                result.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();

                NXToyCommonPreferenceController commonPrefCtl = NXToyCommonPreferenceController.getInstance();

                // On success the flag and the serialized result set are stored; getTermsList(List,
                // NPListener) later reads them instead of calling the server. The cast assumes a
                // successful result is an NXToyTermResult.
                if (result.errorCode == 0) {
                    NXToyTermResult termsResult = (NXToyTermResult)result;
                    NXLog.debug("showTermsOfAgree : " + new Gson().toJson(termsResult.result.terms));
                    if (commonPrefCtl != null) {
                        commonPrefCtl.setIsTermsOfAgree(true);
                        commonPrefCtl.setSaveTerms(new Gson().toJson(termsResult.result));
                    }
                } else {
                    // terms of agreement 동의 permission fail error 정의 후 return
                    commonPrefCtl.setIsTermsOfAgree(false);
                    // Every failure is reported under the single SAVE_TERMS_OF_AGREE_FAIL code
                    // with blank text, so the inner error's code and text do not reach the
                    // listener.
                    result.errorCode = NXToyErrorCode.SAVE_TERMS_OF_AGREE_FAIL.getCode();
                    result.errorText = "";
                    result.errorDetail = "";
                }

                if(listener != null) {
                    listener.onResult(result);
                }
            }

        };

        NXPTerms terms = createNXPTerms();
        terms.showPreAgreement(activity, preAgreementListener);
    }

    /**
     * 이용약관 동의를 위한 UI를 호출한다.
     *
     * @param activity 호출한 Activity
     * @param termList 이용약관 리스트
     * @param isCanceledConfirm 메시지박스 없이 바로 닫기(false), 메시지 편 취소/동의 선택 팝업
     * @param listener 응답값을 받을 리스너
     *
     * @see kr.co.callalin.npaccount.auth.result.NXToyTermsListResult
     * @see kr.co.callalin.npaccount.terms.NXPTermsManager#getTermsList(NPListener)
     */

    public void goTermsAgree(Activity activity, List<NXToyTerm> termList, boolean isCanceledConfirm, NPListener listener) {

        NXPTerms terms = createNXPTerms();
        terms.show(activity, termList, isCanceledConfirm, listener);
    }

    /**
     * 이용약관 내용을 담은 UI를 호출한다.
     *
     * @param termsID 이용약관 동의 ID
     */

    public void showTerms(Activity activity, int termsID) {
        // For example, termsID 12 opens the page server's /term/12 path in a full-screen web
        // dialog.
        String url = NXToyServerURL.getPageServerURL() + "/term/" + termsID;
        final NPWebDialogFullScreen webDialogTitleBar;
        webDialogTitleBar = NPWebDialogFullScreen.newInstance(activity, url);
        webDialogTitleBar.showDialog(activity, "NPWebDialogFullScreen");
    }

    /**
     * 서버로부터 이용약관 리스트를 가져오는 함수 (API 호출을 하지 않고, 저장된 정보를 이용하여 조회할수 있다.)
     *
     * @param listener 응답값을 받을 리스너
     *
     * @see kr.co.callalin.npaccount.auth.result.NXToyTermsListResult
     */

    public void getTermsList(final List<NXToyTerm> termsListFromLoginResult, final NPListener listener) {

        NXToyCommonPreferenceController commonPrefCtl = NXToyCommonPreferenceController.getInstance();

        // Pre-agreed users are answered from preferences without a network call; otherwise the
        // server list is fetched through the version-selected implementation.
        if (commonPrefCtl.getIsTermsOfAgree()) {

            final NXToyTermResult.ResultSet storedAgreementTermsRsult =
                    NXJsonUtil.fromObject(commonPrefCtl.getSaveTerms(), NXToyTermResult.ResultSet.class);

            if(listener != null) {
                // Built as a success result (code 0) and tagged GetTermsList, matching the tag
                // used for the terms list request.
                NXToyTermsListResult storedTermsListResult = new NXToyTermsListResult(0, "", "");
                storedTermsListResult.requestTag = NXToyRequestTag.GetTermsList.getValue();
                // The argument order differs from the other branch: here the stored agreements are
                // the base list and get titles from the login terms.
                storedTermsListResult.result.terms = compareCurrentTermsListToLoginTermsList(termsListFromLoginResult, storedAgreementTermsRsult.terms);
                listener.onResult(storedTermsListResult);
            }
        } else {
            getTermsList(new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    // A null listener only logs. Errors pass through unchanged. On success, the
                    // login list is returned with titles taken from the server list.
                    if(listener == null) {
                        NXLog.debug("NPListener is null");
                    } else if(result.errorCode != 0){
                        NXLog.debug("Get terms list errorCode : " + result.errorCode
                                + " / errorText : " + result.errorText);
                        listener.onResult(result);
                    } else {
                        NXToyTermsListResult termsListResult = (NXToyTermsListResult) result;

                        termsListResult.result.terms = compareCurrentTermsListToLoginTermsList(
                                termsListResult.result.terms, termsListFromLoginResult);

                        listener.onResult(termsListResult);
                    }
                }
            });
        }
    }

    /**
     * Copies titles from termsList onto matching entries of loginTermsList by termID, changing
     * those objects in place. It returns loginTermsList itself, or a new empty list if that was
     * null. Entries found only in termsList are dropped, and with duplicate IDs in termsList the
     * last one wins. Example: termsList [{3,"Privacy"}] and login [{3, no title},{7}] return the
     * login list with term 3 titled "Privacy" and term 7 untouched.
     */
    private List<NXToyTerm> compareCurrentTermsListToLoginTermsList(List<NXToyTerm> termsList, List<NXToyTerm> loginTermsList) {

        if (termsList == null) {
            termsList = new ArrayList<NXToyTerm>();
        }

        if (loginTermsList == null) {
            loginTermsList = new ArrayList<NXToyTerm>();
        }

        HashMap<Integer, NXToyTerm> termsMap = new HashMap<Integer, NXToyTerm>();

        for (NXToyTerm terms : termsList) {
            termsMap.put(terms.termID, terms);
        }

        for (NXToyTerm loginTerms : loginTermsList) {
            NXToyTerm terms = termsMap.get(loginTerms.termID);
            if (terms != null) {
                loginTerms.title = terms.title;
            }
        }

        return loginTermsList;
    }


    /**
     * 추가로 동의가 필요한 이용약관을 알려주는 함수
     *
     * @param activity      호출한 Activity
     * @param terms         약관 리스트
     * @param isOptional    0이면 추가로 동의할 약관이 없어도 동의 화면을 호출
     * @param listener      NPListener
     *
     */
    public void checkAdditionalTermsFromEnterToy(final Activity activity,
                                                 final List<NXToyTerm> terms, final int isOptional, final NPListener listener) {

        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        // Version 1 path: only terms whose isAgree is 0 need action.
        if (commonPreferenceController.getTermsApiVer() == 1) {
            final List<NXToyTerm> additionalTermsList = getAdditionalTermsList(terms);

                // 약관동의 필요 없을 시
            if (additionalTermsList.size() <= 0 && isOptional != 0) {
                NXToyResult nxToyResult = new NXToyResult();
                nxToyResult.requestTag = NXToyRequestTag.EnterToy.getValue();
                listener.onResult(nxToyResult);
            } else {
                // The pending list is saved to preferences as JSON before the UI opens, even when
                // it is empty.
                NXToyCommonPreferenceController.getInstance().setAdditionalTermsAgree(NXJsonUtil.toJsonString(additionalTermsList));
                // 동의 필요한 약관이 남았을 때
                if(additionalTermsList.size() >0) {
                    // 동의 화면 호출
                    NXPTermsManager.getInstance().goTermsAgree(activity, additionalTermsList, true, listener);
                } else {
                    // With nothing pending, the screen opens with isCanceledConfirm false, so
                    // closing it shows no confirmation popup.
                    NXPTermsManager.getInstance().goTermsAgree(activity, additionalTermsList, false, listener);
                }
            }
        }
        // 약관 버전이 2일경우
        else {
            // Version 2 path: when every required term is agreed and every optional term answered,
            // the list is stored in the session and saved, then EnterToy is reported without UI.
            // Otherwise the full list, not only the pending terms, goes to the agreement screen.
            if(NXPTermsManager.getInstance().checkLoginTermsList(terms)) {
                NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                sessionManager.getSession().setLoginTermsList(terms);
                sessionManager.save();

                NXToyResult nxToyResult = new NXToyResult();
                nxToyResult.requestTag = NXToyRequestTag.EnterToy.getValue();
                listener.onResult(nxToyResult);
            } else {
                NXPTermsManager.getInstance().goTermsAgree(activity, terms, true, listener);
            }
        }
    }

    /**
     * Returns terms whose isAgree is TERMS_NONE (0); null or empty input gives an empty list,
     * never null. Example: isAgree values [1,0,2] yield only the second term.
     */
    public List<NXToyTerm> getAdditionalTermsList(List<NXToyTerm> loginTermsList) {

        List<NXToyTerm> addTermsList = new ArrayList<NXToyTerm>();

        if (loginTermsList != null && loginTermsList.size() != 0) {
            for (NXToyTerm loginTerms : loginTermsList) {
                if (loginTerms.isAgree == 0) {
                    addTermsList.add(loginTerms);
                }
            }
        }
        return addTermsList;
    }

    /**
     * 이전에 받아온 이용약관 정보 리스트와 현재 받아온 이용약관 정보와 비교해서, 신규 이용약관 리스트를 추출함. (ex.추가되거나 철회된 이용약관)
     *
     * @param loginTermsList     현재 받아온 terms list
     * @param storedTermsList    이전에 받아온 terms list
     *
     */
    public List<NXToyTerm> getAdditionalTermsList(List<NXToyTerm> loginTermsList,
                                                   List<NXToyTerm> storedTermsList) {

        // A login term is new when the stored list has no term with its ID, or has it as
        // TERMS_DISAGREE. A stored TERMS_NONE or TERMS_AGREE both count as known. loginTermsList
        // must be non-null, and a null or empty stored list makes every login term new. Example:
        // login IDs [1,2,3] with stored {1:AGREE, 2:DISAGREE} give [2,3].
        List<NXToyTerm> newTermsList = new ArrayList<NXToyTerm>();
        HashMap<Integer, NXToyTerm> storedTermsMap = termsListToTermsMap(storedTermsList);
        boolean isAdditionalTerms;

        for (NXToyTerm loginTerms : loginTermsList) {
            isAdditionalTerms = false;
            NXToyTerm storedTerms = (storedTermsMap != null) ? storedTermsMap.get(loginTerms.termID) : null;

            if(storedTerms == null || storedTerms.isAgree == NXPTermsManager.TERMS_DISAGREE)
                isAdditionalTerms = true;

            if(isAdditionalTerms)
                newTermsList.add(loginTerms);
        }
        return newTermsList;
    }

    /**
     * 세션에 저장된 로그인 이용약관 리스트를 가져오는 함수
     *
     * 세션이 없으면 빈 리스트를 반환한다.
     */
    public List<NXToyTerm> getLoginTermsList() {

        List<NXToyTerm> termsList;

        NXToySession session = NXToySessionManager.getInstance().getSession();
        termsList = (session != null) ? session.getLoginTermsList() : new ArrayList<NXToyTerm>();

        return termsList;
    }

    /**
     * PP 약관조회하기 팝업을 표시하는 함수
     * @param activity 호출 Activity
     * @param policyTermsList PP 약관조회하기 팝업을 통해 조회할 수 있는 약관리스트
     * @param agreeTermsList 동의여부를 체크해야하는 전체 약관리스트
     * @param listener 유저가 확인 버튼을 클릭시 응답 리스너로 콜백
     */

    public void showTermsAgreementFromPolicyDialog(final Activity activity, final List<NXToyTerm> policyTermsList,
                                                   final List<NXToyTerm> agreeTermsList, final NPListener listener) {

        // All view work runs on the UI thread, so this can be called from any thread; the listener
        // is invoked from the button handlers on that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
                View innerView = activity.getLayoutInflater().inflate(R.layout.ad_info_consignment_alert_dialog, null);

                TextView titleTextView = (TextView)innerView.findViewById(R.id.personal_info_consignment_title);
                Button agreeButton = (Button) innerView.findViewById(R.id.ad_info_consignment_agree);
                Button disagreeButton = (Button) innerView.findViewById(R.id.ad_info_consignment_disagree);
                LinearLayout ad_info_terms_list_layout = (LinearLayout) innerView.findViewById(R.id.ad_info_consignment_terms_list);

                titleTextView.setText(localeManager.getString(R.string.npterms_extra_agree_title));
                // Adds one underlined, clickable line per policy term; tapping it opens that
                // term's page in a full-screen web dialog.
                for(final NXToyTerm policyTerms : policyTermsList) {
                    TextView textView = new TextView(activity);
                    String termsCategory = "";
                    // Only the Korea locale prefixes each title with a localized required or
                    // optional label in parentheses; other locales show the bare title.
                    if(localeManager.getCountry() == NXLocale.COUNTRY.Korea) {
                        if(policyTerms.optional == NXPTermsManager.TERMS_TYPE_OPTIONAL) {
                            termsCategory = String.format("(%s)", activity.getResources().getString(R.string.npterms_optional));
                        } else {
                            termsCategory = String.format("(%s)", activity.getResources().getString(R.string.npterms_required));
                        }
                    }

                    SpannableString termsTitle = new SpannableString(termsCategory + policyTerms.title);
                    termsTitle.setSpan(new UnderlineSpan(), 0, termsTitle.length(), 0);
                    textView.setText(termsTitle);
                    textView.setOnClickListener(new NXClickListener() {
                        @Override
                        protected void onSwallowClick(View v) {
                            final String url = NXToyServerURL.getPageServerURL() + "/term/" + policyTerms.termID;
                            final NPWebDialogFullScreen webDialogTitleBar = NPWebDialogFullScreen.newInstance(activity, url);
                            webDialogTitleBar.showDialog(activity, "NPWebDialogFullScreen");
                        }
                    });
                    ad_info_terms_list_layout.addView(textView);
                }

                SpannableString termsViewTitle = new SpannableString(activity.getResources().getString(R.string.npres_privacy_information_consigment_contents_view_btn));
                termsViewTitle.setSpan(new UnderlineSpan(), 0, termsViewTitle.length(), 0);

                // Non-cancelable, so the dialog closes only through the agree or disagree button,
                // and the listener is always called once one is pressed.
                builder.setView(innerView).setCancelable(false).create();
                final AlertDialog alertDialog = builder.show();

                agreeButton.setText(localeManager.getString(R.string.npres_privacy_information_consigment_agree_btn));
                agreeButton.setOnClickListener(new NXClickListener() {
                    @Override
                    public void onSwallowClick(View v) {
                        // Marks the policy terms as agreed inside agreeTermsList itself, then
                        // submits that whole list through NXPTermsV2 whatever the stored API
                        // version is.
                        final List<NXToyTerm> termsList = changeTermsAgreementStatus(agreeTermsList, policyTermsList);
                        NXPTerms terms = new NXPTermsV2();
                        terms.agreeTermsWithoutUpdateToyToken(termsList, listener);
                        alertDialog.dismiss();
                    }
                });

                disagreeButton.setText(localeManager.getString(R.string.npres_privacy_information_consigment_disagree_btn));
                disagreeButton.setOnClickListener(new NXClickListener() {
                    @Override
                    public void onSwallowClick(View v) {
                        // Declining reports LOGIN_USER_CANCELED and sends nothing to the server.
                        listener.onResult(new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(),"user cancel","user cancel"));
                        alertDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Example: [{required, AGREE},{optional, DISAGREE}] passes, since an optional term only needs
     * an answer, while [{required, NONE}] or [{optional, NONE}] fails. Null or empty input passes.
     */
    public boolean checkLoginTermsList(List<NXToyTerm> loginTermsList) {
        if (loginTermsList != null && !loginTermsList.isEmpty()) {
            for (NXToyTerm loginTerms : loginTermsList) {
                // 필수 약관이 동의되지 않았거나, 선택 약관에 응답이 없으면 false
                if ((loginTerms.optional == TERMS_TYPE_REQUIRED && loginTerms.isAgree != TERMS_AGREE)
                        || (loginTerms.optional == TERMS_TYPE_OPTIONAL && loginTerms.isAgree == TERMS_NONE)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * 원본 terms정보에 새로 체크된 pp terms 정보 파라미터로 맵핑
     */
    public List<NXToyTerm> changeTermsAgreementStatus(List<NXToyTerm> originalTermsList, List<NXToyTerm> policyTermsList) {

        // Only raises matching terms to TERMS_AGREE; terms absent from the policy list keep their
        // value. A null or empty policy list leaves every term unchanged. The input list is
        // modified in place and returned.
        HashMap<Integer, NXToyTerm> policyTermsMap = termsListToTermsMap(policyTermsList);

        for(NXToyTerm originalTerms : originalTermsList) {
            if(policyTermsMap != null && policyTermsMap.containsKey(originalTerms.termID))
                originalTerms.isAgree = NXPTermsManager.TERMS_AGREE;

        }
        return originalTermsList;
    }

    /**
     * Returns null rather than an empty map for null or empty input, which is why callers check
     * for null; with duplicate IDs the later term wins.
     */
    public HashMap<Integer, NXToyTerm> termsListToTermsMap(List<NXToyTerm> termsList) {
        HashMap<Integer, NXToyTerm> termsMap = null;
        if(termsList != null && !termsList.isEmpty()) {
            termsMap = new HashMap<Integer, NXToyTerm>();
            for(NXToyTerm terms : termsList) {
                termsMap.put(terms.termID, terms);
            }
        }

        return termsMap;
    }

}
