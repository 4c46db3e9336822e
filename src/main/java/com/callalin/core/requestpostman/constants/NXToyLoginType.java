/*
 * Gives each login provider an integer code and converts between that code and two other forms:
 * request tags and server type codes. getLoginTypeFromType and getLoginTypeFromTypeCode both read
 * codes through getValue. isValidLoginType turns an int back into a constant with
 * searchLoginTypeBigON, which returns LoginTypeNotLogined when nothing matches. There is no
 * mutable state, and the methods can be called in any order.
 */
package com.callalin.core.requestpostman.constants;

public enum NXToyLoginType {
    LoginTypeNotLogined(-1),
    LoginTypeDefault(0),
    LoginTypeNXCom(1),
    LoginTypeNaverChannel(3),
    LoginTypeEmail(4),
    LoginTypeDaumChannel(5),
    LoginTypeNXOneId(6),
    LoginTypeMapleId(7),
    LoginTypeNXNet(8),
    LoginTypeFaceBook(101),
    LoginTypeTwitter(102),
    LoginTypeGoogle(103),
    LoginTypeNaver(104),

    LoginTypeLegoId(106),

    LoginTypeKakao(9001),
    LoginTypePlayPark(9002),
    LoginTypeGameCenter(9998),
    LoginTypeGuest(9999);


    /**
     * Each constant has its own code, so the code-to-constant search finds at most one match.
     */
    private int value;

    NXToyLoginType(int n) {
        value = n;
    }

    public int getValue() {
        return value;
    }

    /**
     * Converts a request tag into a login code. Any tag without its own case falls back to the
     * guest code, so this never returns -1 or 0. For example, LoginWithFB gives 101. A null tag
     * throws NullPointerException when the enum switch runs.
     */
    public static int getLoginTypeFromType(NXToyRequestTag type) {
        int loginType;
        switch (type) {
            case LoginWithFB:
                loginType = LoginTypeFaceBook.getValue();
                break;
            case LoginWithGoogleSignIn:
                loginType = LoginTypeGoogle.getValue();
                break;
            case LoginWithGuest:
                loginType = LoginTypeGuest.getValue();
                break;
            case LoginWithNX:
                loginType = LoginTypeNXCom.getValue();
                break;
            case LoginWithKakao:
                loginType = LoginTypeKakao.getValue();
                break;
            case LoginWithEmail:
                loginType = LoginTypeEmail.getValue();
                break;
            case LoginWithTwitter:
                loginType = LoginTypeTwitter.getValue();
                break;
            case LoginWithNaverChannel:
                loginType = LoginTypeNaverChannel.getValue();
                break;
            case LoginWithNaver:
                loginType = LoginTypeNaver.getValue();
                break;
            case LoginWithNXOneId:
                loginType = LoginTypeNXOneId.getValue();
                break;
            case LoginWithMapleId:
                loginType = LoginTypeMapleId.getValue();
                break;
            case LoginWithPlayPark:
                loginType = LoginTypePlayPark.getValue();
                break;
            case LoginWithNXNet:
                loginType = LoginTypeNXNet.getValue();
                break;
            case LoginWithDaumChannel:
                loginType = LoginTypeDaumChannel.getValue();
                break;
            case LoginWithGameCenter:
                loginType = LoginTypeGameCenter.getValue();
                break;
            case LoginWithLegoId:
                loginType = LoginTypeLegoId.getValue();
                break;
            // Covers every unlisted tag, including tags that are not logins at all, by treating it
            // as a guest login.
            default:
                loginType = LoginTypeGuest.getValue();
                break;
        }

        return loginType;
    }

    // 서버 로그인 타입 코드(9985 ~ 9999)를 로그인 타입 값으로 변환한다
    public static int getLoginTypeFromTypeCode(int loginTypeCode) {
        int type;
        switch (loginTypeCode) {
            case 9985:
                type = LoginTypeGameCenter.getValue();
                break;
            case 9986:
                type = LoginTypeLegoId.getValue();
                break;
            case 9987:
                type = LoginTypeNXNet.getValue();
                break;
            case 9988:
                type = LoginTypePlayPark.getValue();
                break;
            case 9989:
                type = LoginTypeMapleId.getValue();
                break;
            case 9990:
                type = LoginTypeNXOneId.getValue();
                break;
            case 9991:
                type = LoginTypeNaver.getValue();
                break;
            case 9992:
                type = LoginTypeTwitter.getValue();
                break;
            case 9993:
                type = LoginTypeEmail.getValue();
                break;
            case 9994:
                type = LoginTypeDaumChannel.getValue();
                break;
            case 9995:
                type = LoginTypeNaverChannel.getValue();
                break;
            case 9996:
                type = LoginTypeKakao.getValue();
                break;
            case 9997:
                type = LoginTypeGoogle.getValue();
                break;
            case 9998:
                type = LoginTypeFaceBook.getValue();
                break;
            case 9999:
                type = LoginTypeGuest.getValue();
                break;
            // Any code outside 9985 to 9999 gives -1. This includes enum values such as 101 or 0.
            default:
                type = LoginTypeNotLogined.getValue();
                break;
        }
        return type;
    }

    /**
     * Returns true only for the 16 provider constants. LoginTypeDefault (0), LoginTypeNotLogined
     * (-1) and unknown ints are false. For example, 9001 finds Kakao and gives true, while 2 finds
     * no constant, becomes NotLogined and gives false.
     */
    public static boolean isValidLoginType(int type) {
        NXToyLoginType loginType = searchLoginTypeBigON(type);
        switch (loginType) {
            case LoginTypeNXOneId:
            case LoginTypeMapleId:
            case LoginTypeNXCom:
            case LoginTypeNaverChannel:
            case LoginTypeEmail:
            case LoginTypeDaumChannel:
            case LoginTypeNXNet:
            case LoginTypeFaceBook:
            case LoginTypeTwitter:
            case LoginTypeGoogle:
            case LoginTypeNaver:
            case LoginTypeLegoId:
            case LoginTypeKakao:
            case LoginTypePlayPark:
            case LoginTypeGameCenter:
            case LoginTypeGuest:
                return true;
            default:
                return false;
        }
    }

    /**
     * Compares this constant's code with the given int, as the lookup below needs.
     */
    public boolean Compare(int comp) {
        return value == comp;
    }

    /**
     * Scans the constants in declaration order and returns the one whose code equals the argument.
     * When nothing matches it returns LoginTypeNotLogined rather than null, and the switch in
     * isValidLoginType relies on getting a non-null result.
     */
    public static NXToyLoginType searchLoginTypeBigON(int loginIntValue) {
        NXToyLoginType[] loginTypes = NXToyLoginType.values();
        for (int i = 0; i < loginTypes.length; i++) {
            if (loginTypes[i].Compare(loginIntValue)) {
                return loginTypes[i];
            }
        }
        return LoginTypeNotLogined;
    }
}
