package com.callalin.core.requestpostman.constants;

/**
 * Request Tag for Postman
 *
 */
public enum NXToyRequestTag {
    /** NX.com 로그인 */
    LoginWithNX(0),
    /** 약관보기 */
    GetTerms(1),
    /** 약관동의 */
    AgreeTerms(2),
    /** 로그아웃 */
    Logout(3),
    /** 회원탈퇴 */
    UnregisterSVC(4),
    /** 회원 정보 가져오기 */
    GetUserInfo(5),
    /** NP토큰 만들기 */
    CreateNPToken(6),
    /** 회원 정보 변경 */
    EditUserInfo(7),
    /** 공지사항 Push 푸쉬 받기 */
    RegisterPush(8),
    /** 공지사항 Push 푸쉬 받지 않기 */
    UnregisterPush(9),
    /** SVC 정보보기 */
    GetSvcInfo(10),
    /** 구글+ 통합회원 엔크립션 */
    EncryptForJoinNXKWithGPlus(11),
    /** 실명 인증 */
    EncryptForNXKRealNameAuthentication(12),
    /** 친구목록 */
    GetFriends(13),
    /** 배너 리스트 */
    GetBannerList(14),
    /** NXSN 리스트 */
    GetNexonSN(15),
    /** NPInit */
    GetInitData(16),
    /** 코드 리딤 */
    PutCouponPin(17),
    /** 배너 클릭 */
    IncrBannerClickCount(18),
    /** 실명인증 조회 */
    GetSvcInfoForCS(19),
    /** NPSN으로 npsn 복구하기 */
    RecoverUser(20),
    /** 이메일 계정 중복 체크 할 때 */
    CheckEmailAccountRegistered(21),
    /** 이메일 계정 회원가입 할 때 */
    EmailAccountSignUp(22),
    /** 이메일 계정 비밀번호 재설정 요청 */
    EmailAccountResetPassword(23),
    /** client id 받아오기 */
    GetClientID(24),

    /**
     * These tags have no descriptions. Their values continue the general 0-72 range, so they must
     * not collide with the numbers around them.
     */
    GetPlateInfo(25),
    GetTermsList(26),
    GetGameInfo(27),
    GetNPSNs(28),
    GetTokenList(29),
    GameServiceScreen(30),
    SaveTermsOfAgree(31),
    GetCountry(32),
    GetEmailUserInfo(33),

    /** Toy서버 호출 할 때,   OpenID 토큰 인증하기 */
    CreateMGToken(34),
    /** Toy서버 호출했을 때, 사인값 체크 할 때 */
    ValidateMGToken(35),
    /** Toy서버, Gateway 서버 API 호출 할 때 */
    GetMigrationInfo(36),
    /** gateway 에 마이그레이션 하기 */
    Migration(37),
    /** enter toy 서버를 호출할 때 */
    EnterToy(38),

    /** 공지사항 Push 푸쉬 받기 */
    OnPush(39),
    /** 공지사항 Push 푸쉬 받지 않기 */
    OffPush(40),
    /** Policy 얻기 mapple GUID 사용자 정책 */
    GetPolicy(41),
    /** Policy 체크 로컬에 저장된 내용과 비교하기 mapple GUID 사용자 정책 */
    ValidatePolicy(42),
    /** 배너 클릭 */
    BannerClick(43),
    /** 배너 닫기 */
    BannerClosed(44),
    /** 프로모션 엔딩 배너 클릭 */
    EndingBannerClick(45),
    /** 프로모션 엔딩 배너 나가기 */
    EndingBannerExit(46),
    /** 프로모션 엔딩 배너 닫기 */
    EndingBannerClosed(47),
    /** 호출했을 때, 권한 요청 페이지 띄우기*/
    RequestPermissions(48),
    /** 호출했을 때, 프로모션 코드 받기 */
    GetPromotion(49),
    /** 호출했을 때, 프로모션 팝업 노출하기 */
    ShowPromotion(50),
    /** 호출했을 때, notification 처리 하기 */
    RecvRemoteNotification(51),
    /** 호출했을 때, 띄워진 html 보여주고 , 클로즈 가능하게 */
    ShowNotice(52),
    /** 호출했을 때, adid 받아오기 */
    GetAdId(53),
    /** 프로모션 메타 정보 */
    PromotionMeta(54),
    /** 프로모션 pid */
    PromotionPid(55),
    /** 호출했을 때, 웹샵 열기 */
    WebShop(56),
    /** 정책 정보 받기 */
    GetPushPolicy(57),
    /** 정책 정보 설정하기 */
    SetPushPolicy(58),
    /** 푸시 메뉴 보여주기 */
    ShowPushMenu(59),
    /** 푸시/SMS 설정 보여주기 */
    ShowPushNSMSSetting(60),
    /** Sms 수신 여부 받기 */
    GetSmsEnabled(61),
    /** 정책 리스트 받기 */
    GetPolicyList(62),
    /** 전화번호 정책 등록 */
    PutPhoneNumberPolicy(63),
    /** 전화번호 정책 받기 */
    GetPhoneNumberPolicy(64),
    /** 전화번호 정책 삭제 */
    DeletePhoneNumberPolicy(65),
    /** 이메일 정책 등록 */
    PutEmailPolicy(66),
    /** 이메일 정책 받기 */
    GetEmailPolicy(67),
    /** 이메일 정책 삭제 */
    DeleteEmailPolicy(68),
    /** 자금결제 정책 등록 */
    PutFundsSettlementPolicy(69),
    /** 자금결제 정책 받기 */
    GetFundsSettlementPolicy(70),
    /** facebook biz token 등록하기 */
    RegisterFbBizToken(71),
    /** ToyToken 갱신 없이 약관동의 */
    AgreeTermsWithoutUpdateToyToken(72),

    /** setting */
    ShowAccountMenu(5000),

    /** nxGcid 유저 여부 */
    IsNewGCID(5001),
    /** 계정연동 */
    LinkGCIDToNPSN(5002),
    /** Gcid 로그인 */
    LoginWithGCID(5003),
    /** Openid 발급 : 미가입자 계정은 생성 */
    CreateMGTokenForGcid(5004),
    /** Openid 유효성 체크 : 미가입자 계정은 생성 */
    ValidateMGTokenForGcid(5005),
    /** 기존 사용자 마이그레이션 */
    MigrationForGcid(5006),
    /** 서버에 탈퇴한 계정 복구 */
    RecoverUserWithGcid(5007),

    /** npsn */
    GetNPSN(6000),

    /** twitter */
    GetNpsnWithTwitter(6001),
    /** email */
    GetNpsnWithEmail(6002),
    /** daum - channel */
    GetNpsnWithDaumChannel(6003),
    /** naver - channel*/
    GetNpsnWithNaverChannel(6004),
    /** gplus */
    GetNpsnWithGPlus(6005),
    /** facebook */
    GetNpsnWithFB(6006),
    /** guest */
    GetNpsnWithGuest(6007),
    /** nx */
    GetNpsnWithNX(6008),
    /** ONEID */
    GetNpsnWithNXOneId(6009),

    /** 네이버 */
    GetNpsnWithNaver(6010),
    /** 네이버 채널 */
    GetNexonSNByNaverChannel(6104),

    /** SNS계정과 ToyTokens 연결 */
    SNSConnect(7000),
    /** 페이스북 SNS계정과 ToyTokens 연결 */
    SNSConnectWithFacebook(7001),
    /** 트위터 SNS계정과 ToyTokens 연결 */
    SNSConnectWithTwitter(7002),
    /** 구글플러스 SNS계정과 ToyTokens 연결 */
    SNSConnectWithGPlus(7003),

    /** SNS OpenID 연동 해제 */
    SNSDisconnect(7050),
    /** Facebook SNS OpenID 연동 해제 */
    SNSDisconnectWithFacebook(7051),
    /** Twitter SNS OpenID 연동 해제 */
    SNSDisconnectWithTwitter(7052),
    /** GooglePlus SNS OpenID 연동 해제 */
    SNSDisconnectWithGPlus(7053),

    /** SNS계정으로 프로필 정보 가져오기 */
    SNSGetUserInfoWithFacebook(7100),
    /** SNS계정으로 프로필 정보 가져오기 */
    SNSGetUserInfoWithTwitter(7101),
    /** SNS계정으로 프로필 정보 가져오기 */
    SNSGetUserInfoWithGPlus(7102),

    /** SNS Connection Status 가져오기 */
    GetSnsConnectionStatus(7200),

    /** 페이스북 Feed 포스팅(open graph) */
    PostFacebook(7300),
    /** 페이스북 이미지 등록 */
    PostImageFacebook(7301),
    /** 구글플러스 Feed 포스팅(open graph) */
    PostGooglePlus(7302),
    /** 구글플러스 이미지 등록 */
    PostImageGooglePlus(7303),

    /** AppInvite 팝업 실행 (by appLink) */
    FetchDeferredAppLink(7400),
    /** Facebook AppInvite */
    AppInviteFacebook(7401),
    /** Facebook Builder Api 호출해서 share */
    ShareFacebook(7402),
    /** Facebook Builder Api 호출해서 image share */
    ShareImageFacebook(7403),

    /** 클라우드 백업 */
    DataBackup(7500),
    /** 클라우드 복원 */
    DataRestore(7501),

    /** PlateButton 클릭 처리 */
    PlateButtonClick(7600),

    /** GamePlatform */
    LinkPaidGoogleAccount(      8000),
    CheckPaidGoogleAccount(     8001),
    LoadAchievementData(        8002),
    IncrementAchievementImmediate(8003),
    UnlockAchievementImmediate( 8004),
    SetStepsAchievementImmediate(8005),
    SubmitScoreImmediate(       8006),
    LoadCurrentPlayerScore(     8007),
    ConnectGamePlatform(        8008),
    DisconnectGamePlatform(     8009),
    ScreenCapture(              8010),
    GetPlayerStats(             8011),
    LogoutGamePlatform(         8012),

    /** Login 공통 req */
    Login(9000),
    /** Gamecenter */
    LoginWithGameCenter(9985),
    /** LegoId */
    LoginWithLegoId(9986),
    /** NXNet */
    LoginWithNXNet(9987),
    /** PlayPark*/
    LoginWithPlayPark(9988),
    /** MapleId */
    LoginWithMapleId(9989),
    /** ONEID */
    LoginWithNXOneId(9990),
    /** naver */
    LoginWithNaver(9991),
    /** twitter */
    LoginWithTwitter(9992),
    /** email */
    LoginWithEmail(9993),
    /** daum - channel */
    LoginWithDaumChannel(9994),
    /** naver - channel*/
    LoginWithNaverChannel(9995),
    /** kakao */
    LoginWithKakao(9996),
    /** gsignin */
    LoginWithGoogleSignIn(9997),
    /** facebook */
    LoginWithFB(9998),
    /** guest */
    LoginWithGuest(9999),

    /**
     * 10000 sits outside the 9985-9999 block used by the per-provider login tags.
     */
    GetLoginType(10000),


    /** Billing */
    BillingPayment(20000),
    /** Billing Finish */
    BillingFinish(20001),
    /** Billing Restore */
    BillingRestore(20002),
    /** Buy Request */
    BillingRequestProduct(20003)
    ;

    /**
     * Tag values are grouped by range rather than kept contiguous: 0-72 are general APIs and 5000s
     * cover GCID. 6000s get an NPSN, 7000s are SNS operations, 8000s are game platform, 9000s are
     * login, and 20000s are billing. Each value must stay unique, because the int is what callers
     * pass around in place of the constant.
     */
    private int value;

    private NXToyRequestTag(int value) {
        this.value = value;
    }

    /**
     * Returns the numeric tag. The enum's ordinal differs from this value past index 72, so code
     * must use this method and never ordinal().
     */
    public int getValue() {
        return value;
    }


    /**
     * Maps a NXToyLoginType code to the int value of its login request tag. For example, the Kakao
     * login type gives 9996 and the Google type gives 9997. Any login type without a case below
     * keeps the guest tag, 9999. This mapping must stay identical to convertLoginTypeToRequestTag
     * and getTypeFromLoginType, or callers that use different methods will get different tags.
     */
    public static int getCodeFromLoginType(int loginType) {
        int loginTag = LoginWithGuest.getValue();

        // The raw code is resolved to an enum value first. If this lookup returns null, the switch
        // below throws a NullPointerException instead of falling back to guest.
        NXToyLoginType finedLoginType = NXToyLoginType.searchLoginTypeBigON(loginType);

        // There is no default branch, so a login type with no case here leaves loginTag at the
        // guest value set above.
        switch (finedLoginType) {
            case LoginTypeGuest:
                loginTag = NXToyRequestTag.LoginWithGuest.getValue();
                break;
            case LoginTypeFaceBook:
                loginTag = NXToyRequestTag.LoginWithFB.getValue();
                break;
            case LoginTypeKakao:
                loginTag = NXToyRequestTag.LoginWithKakao.getValue();
                break;
            case LoginTypeTwitter:
                loginTag = NXToyRequestTag.LoginWithTwitter.getValue();
                break;
            case LoginTypeGoogle:
                loginTag = NXToyRequestTag.LoginWithGoogleSignIn.getValue();
                break;
            case LoginTypeNaver:
                loginTag = NXToyRequestTag.LoginWithNaver.getValue();
                break;
            case LoginTypeDaumChannel:
                loginTag = NXToyRequestTag.LoginWithDaumChannel.getValue();
                break;
            case LoginTypeNaverChannel:
                loginTag = NXToyRequestTag.LoginWithNaverChannel.getValue();
                break;
            case LoginTypeNXCom:
                loginTag = NXToyRequestTag.LoginWithNX.getValue();
                break;
            case LoginTypeEmail:
                loginTag = NXToyRequestTag.LoginWithEmail.getValue();
                break;
            case LoginTypeNXOneId:
                loginTag = NXToyRequestTag.LoginWithNXOneId.getValue();
                break;
            case LoginTypeMapleId:
                loginTag = NXToyRequestTag.LoginWithMapleId.getValue();
                break;
            case LoginTypePlayPark:
                loginTag = NXToyRequestTag.LoginWithPlayPark.getValue();
                break;
            case LoginTypeNXNet:
                loginTag = NXToyRequestTag.LoginWithNXNet.getValue();
                break;
            case LoginTypeGameCenter:
                loginTag = NXToyRequestTag.LoginWithGameCenter.getValue();
                break;
            case LoginTypeLegoId:
                loginTag = NXToyRequestTag.LoginWithLegoId.getValue();
                break;
        }

        return loginTag;
    }

    /**
     * This method produces the same result as getCodeFromLoginType for every input. When a login
     * type is added, both switches and the one in getTypeFromLoginType need the same new case.
     */
    public static int convertLoginTypeToRequestTag(int loginType) {
        int loginTag = LoginWithGuest.getValue();

        // A null result here makes the switch throw a NullPointerException, the same as in
        // getCodeFromLoginType.
        NXToyLoginType finedLoginType = NXToyLoginType.searchLoginTypeBigON(loginType);

        switch (finedLoginType) {
            case LoginTypeGuest:
                loginTag = NXToyRequestTag.LoginWithGuest.getValue();
                break;
            case LoginTypeFaceBook:
                loginTag = NXToyRequestTag.LoginWithFB.getValue();
                break;
            case LoginTypeKakao:
                loginTag = NXToyRequestTag.LoginWithKakao.getValue();
                break;
            case LoginTypeTwitter:
                loginTag = NXToyRequestTag.LoginWithTwitter.getValue();
                break;
            case LoginTypeGoogle:
                loginTag = NXToyRequestTag.LoginWithGoogleSignIn.getValue();
                break;
            case LoginTypeNaver:
                loginTag = NXToyRequestTag.LoginWithNaver.getValue();
                break;
            case LoginTypeDaumChannel:
                loginTag = NXToyRequestTag.LoginWithDaumChannel.getValue();
                break;
            case LoginTypeNaverChannel:
                loginTag = NXToyRequestTag.LoginWithNaverChannel.getValue();
                break;
            case LoginTypeNXCom:
                loginTag = NXToyRequestTag.LoginWithNX.getValue();
                break;
            case LoginTypeEmail:
                loginTag = NXToyRequestTag.LoginWithEmail.getValue();
                break;
            case LoginTypeNXOneId:
                loginTag = NXToyRequestTag.LoginWithNXOneId.getValue();
                break;
            case LoginTypeMapleId:
                loginTag = NXToyRequestTag.LoginWithMapleId.getValue();
                break;
            case LoginTypePlayPark:
                loginTag = NXToyRequestTag.LoginWithPlayPark.getValue();
                break;
            case LoginTypeNXNet:
                loginTag = NXToyRequestTag.LoginWithNXNet.getValue();
                break;
            case LoginTypeGameCenter:
                loginTag = NXToyRequestTag.LoginWithGameCenter.getValue();
                break;
            case LoginTypeLegoId:
                loginTag = NXToyRequestTag.LoginWithLegoId.getValue();
                break;
        }

        return loginTag;
    }

    /**
     * sns 로그인 타입별 sns 계정 연결 API의 request tag를 반환
     *
     * @param snsType {@link NXToyLoginType}의 code
     * @return sns계정 연결 API의 request tag , 연결할 수 없는 타입은 -1을 반환
     */
    public static int getSnsConnectCodeFromSnsType(int snsType) {
        // -1 is the sentinel for "no connect API". It cannot be confused with a real tag, because
        // every tag value is zero or positive.
        int code = -1;

        NXToyLoginType finedSnsType = NXToyLoginType.searchLoginTypeBigON(snsType);

        // Only Facebook and Twitter map to a connect tag (7001 and 7002). Every other resolved
        // type, including guest, returns -1. A null result from the lookup throws before the
        // default branch is reached.
        switch (finedSnsType) {
            case LoginTypeFaceBook:
                code = SNSConnectWithFacebook.getValue();
                break;
            case LoginTypeTwitter:
                code = SNSConnectWithTwitter.getValue();
                break;
            default:
                break;
        }

        return code;
    }

    /**
     * sns 로그인 타입별 sns disconnect API의 request tag 반환
     *
     * @param snsType {@link NXToyLoginType}의 code
     * @return sns disconnect API의 request tag , 연결할 수 없는 타입은 -1을 반환
     */
    public static int getSNSDisconnectCodeFromSnsType(int snsType) {
        // -1 marks a login type that has no disconnect API.
        int code = -1;

        NXToyLoginType finedSnsType = NXToyLoginType.searchLoginTypeBigON(snsType);

        // Only Facebook (7051) and Twitter (7052) are mapped here. Every other type falls to the
        // default branch and returns -1.
        switch (finedSnsType) {
            case LoginTypeFaceBook:
                code = SNSDisconnectWithFacebook.getValue();
                break;
            case LoginTypeTwitter:
                code = SNSDisconnectWithTwitter.getValue();
                break;
            default:
                break;
        }

        return code;
    }

    /**
     * sns 로그인 타입별 sns 회원정보 get API의 request tag 반환
     *
     * @param snsType {@link NXToyLoginType}의 code
     * @return sns 회원정보 get API의 request tag , 회원정보를 받을 수 없는 타입은 -1을 반환
     */
    public static int getSnsUserInfoCodeFromSnsType(int snsType) {
        // -1 marks a login type with no user-info API.
        int code = -1;

        NXToyLoginType finedSnsType = NXToyLoginType.searchLoginTypeBigON(snsType);

        // Only Facebook (7100) and Twitter (7101) return a tag. All other types return -1.
        switch (finedSnsType) {
            case LoginTypeFaceBook:
                code = SNSGetUserInfoWithFacebook.getValue();
                break;
            case LoginTypeTwitter:
                code = SNSGetUserInfoWithTwitter.getValue();
                break;
            default:
                break;
        }

        return code;
    }

    /**
     * This returns the enum constant itself rather than its int value. Unmapped types give
     * LoginWithGuest, so the result is never null unless the lookup itself throws.
     */
    public static NXToyRequestTag getTypeFromLoginType(int loginType) {
        NXToyRequestTag tag = LoginWithGuest;

        // A null lookup result makes the switch throw a NullPointerException.
        NXToyLoginType finedLoginType = NXToyLoginType.searchLoginTypeBigON(loginType);

        switch (finedLoginType) {
            case LoginTypeGuest:
                tag = NXToyRequestTag.LoginWithGuest;
                break;
            case LoginTypeFaceBook:
                tag = NXToyRequestTag.LoginWithFB;
                break;
            case LoginTypeKakao:
                tag = NXToyRequestTag.LoginWithKakao;
                break;
            case LoginTypeTwitter:
                tag = NXToyRequestTag.LoginWithTwitter;
                break;
            case LoginTypeGoogle:
                tag = NXToyRequestTag.LoginWithGoogleSignIn;
                break;
            case LoginTypeNaver:
                tag = NXToyRequestTag.LoginWithNaver;
                break;
            case LoginTypeDaumChannel:
                tag = NXToyRequestTag.LoginWithDaumChannel;
                break;
            case LoginTypeNaverChannel:
                tag = NXToyRequestTag.LoginWithNaverChannel;
                break;
            case LoginTypeNXCom:
                tag = NXToyRequestTag.LoginWithNX;
                break;
            case LoginTypeEmail:
                tag = NXToyRequestTag.LoginWithEmail;
                break;
            case LoginTypeNXOneId:
                tag = NXToyRequestTag.LoginWithNXOneId;
                break;
            case LoginTypeMapleId:
                tag = NXToyRequestTag.LoginWithMapleId;
                break;
            case LoginTypePlayPark:
                tag = NXToyRequestTag.LoginWithPlayPark;
                break;
            case LoginTypeNXNet:
                tag = NXToyRequestTag.LoginWithNXNet;
                break;
            case LoginTypeGameCenter:
                tag = NXToyRequestTag.LoginWithGameCenter;
                break;
            case LoginTypeLegoId:
                tag = NXToyRequestTag.LoginWithLegoId;
                break;
        }

        return tag;
    }
}
