/*
 * Lists push error cases, each tying a numeric code to a fixed English message that callers read
 * through getValue and getMessage.
 */
package kr.co.callalin.npaccount.push;

/**
 * 푸쉬 에러 코드 리스트
 */

public enum  NXPPushErrorCode {
    UnKnownError(120000, "Unknown error,"),
    UnSupportedVersionError(120001, "Invalid API for this version. check your version."),
    NetworkError(120002, "Network error occurred."),
    InternalParseError(120003, "Internal parsing error."),
    DeviceTokenNotExist(12004, "Passed device token is empty. Check device token."),
    NotRegisteredNpsn(30000, "Not registered Npsn");

    private final int value;
    private final String message;

    /**
     * Enum constructors are implicitly private, so only the constants above carry these code and
     * message pairs.
     */
    NXPPushErrorCode(int value, String message){
        this.value = value;
        this.message = message;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
