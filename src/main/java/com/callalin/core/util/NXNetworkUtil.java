package com.callalin.core.util;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Builds error results for the postman and gives the failures it maps a text in the user's
 * language.
 */
public class NXNetworkUtil {

    /**
     * An instance of resultClass (so it keeps its requestTag) carrying the error; NXToyResult when
     * resultClass is null or cannot be built.
     */
    public static NXToyResult makeErrorResult(int errorCode, String errorText, String errorDetail, Class<? extends NXToyResult> resultClass) {
        NXToyResult result = null;
        if (resultClass != null) {
            try {
                // This needs a no-arg constructor. Without one, or when it throws, the result
                // falls back to NXToyResult and loses its requestTag.
                result = resultClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                NXLog.error("Can not create " + resultClass.getSimpleName() + " : " + e);
            }
        }
        if (result == null) {
            result = new NXToyResult();
        }
        // These overwrite what the constructor set. requestTag stays as it was.
        result.errorCode = errorCode;
        result.errorText = errorText;
        result.errorDetail = errorDetail;
        return result;
    }

    /**
     * Replaces errorText for the network and parse codes with the text for the locale ("ko_KR"
     * form); other codes and an unknown language keep their text, others fall back to English.
     */
    public static void convertLocalizedText(String locale, NXToyResult result) {
        if (result == null) {
            return;
        }
        // Codes outside the four kinds return here with their text untouched.
        int kind = kindOf(result.errorCode);
        if (kind < 0) {
            return;
        }
        // The part before the first underscore is used: "ko_KR" gives "ko" and "ja" gives "ja". A
        // null locale gives "" and so English.
        String language = (locale == null) ? "" : locale.split("_")[0];
        String[] texts;
        // The match is case-sensitive, so "KO_kr" gets English. Every language other than ko and
        // ja gets English.
        if (language.equals("ko")) {
            texts = KO;
        } else if (language.equals("ja")) {
            texts = JA;
        } else {
            texts = EN;
        }
        // errorDetail is left as it was.
        result.errorText = texts[kind];
    }

    /**
     * All three arrays follow the kindOf order (0 network, 1 timeout, 2 parse, 3 server). A new
     * kind needs an entry in each one.
     */
    private static final String[] EN = {
            "The network is unstable. Please try again later.",
            "The network connection timed out. Please try again later.",
            "A temporary error occurred while processing the data. Please try again later.",
            "The server is temporarily unavailable. Please try again later.",
    };

    private static final String[] KO = {
            "네트워크 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.",
            "네트워크 연결 시간이 초과되었습니다. 잠시 후 다시 시도해 주세요.",
            "데이터 처리 중 일시적인 오류가 발생했습니다. 잠시 후 다시 시도해 주세요.",
            "서버에 일시적인 문제가 있습니다. 잠시 후 다시 시도해 주세요.",
    };

    private static final String[] JA = {
            "ネットワークが不安定です。しばらくしてから再度お試しください。",
            "ネットワーク接続がタイムアウトしました。しばらくしてから再度お試しください。",
            "データ処理中に一時的なエラーが発生しました。しばらくしてから再度お試しください。",
            "サーバーに一時的な問題が発生しています。しばらくしてから再度お試しください。",
    };

    /** 0 network, 1 timeout, 2 parse, 3 server; -1 for codes that keep their own text. */
    private static int kindOf(int errorCode) {
        if (errorCode == NXToyErrorCode.NETWORK_UNAVAILABLE.getCode()
                || errorCode == NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode()
                || errorCode == NXToyErrorCode.INVALID_NETWORK.getCode()) {
            return 0;
        }
        if (errorCode == NXToyErrorCode.NETWORK_TIMEOUT.getCode()) {
            return 1;
        }
        if (errorCode == NXToyErrorCode.PARSE_ERR1.getCode()
                || errorCode == NXToyErrorCode.PARSE_ERR2.getCode()
                || errorCode == NXToyErrorCode.PARSE_ERR3.getCode()
                || errorCode == NXToyErrorCode.PARSE_ERR4.getCode()
                || errorCode == NXToyErrorCode.PARSE_ERR5.getCode()) {
            return 2;
        }
        if (errorCode == NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode()) {
            return 3;
        }
        // Any new code mapped above must return an index below the arrays' length.
        return -1;
    }
}
