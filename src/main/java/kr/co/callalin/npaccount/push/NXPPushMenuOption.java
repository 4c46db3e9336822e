/*
 * Holds the label texts shown inside the ad push consent menu and carries them between components
 * as a Parcelable. Constructors turn null arguments into empty strings. writeToParcel and
 * readFromParcel move the five fields in one fixed order, so CREATOR can rebuild an equal object.
 */
package kr.co.callalin.npaccount.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 광고성 푸쉬메뉴에서 사용되는 내부 텍스트 명칭 정함.
 */

public class NXPPushMenuOption implements Parcelable {

    private String title;           //메뉴 타이틀
    private String pushLabelName;   //앱 푸쉬 수신 동의 항목명
    private String smsLabelName;    //SMS 수신 동의 항목명
    private String nightPushName;   //야간광고수신동의 항목명
    private String emailName;       //이메일 수신 동의 항목명


    /**
     * All labels default to empty strings, which is what NXPPushMenuImplV2 gets when it is passed
     * no option.
     */
    public NXPPushMenuOption() {
        this.title = "";
        this.pushLabelName = "";
        this.smsLabelName = "";
        this.nightPushName = "";
        this.emailName = "";
    }

    /**
     * Only three fields are set here, so nightPushName and emailName stay null and their getters
     * can return null for objects built this way.
     */
    public NXPPushMenuOption(String title, String pushLabelName, String smsLabelName) {
        this.title = (title == null) ? "" : title;
        this.pushLabelName = (pushLabelName == null) ? "" : pushLabelName;
        this.smsLabelName = (smsLabelName == null) ? "" : smsLabelName;
    }

    /**
     * emailName is not assigned by this constructor and stays null.
     */
    public NXPPushMenuOption(String title, String pushLabelName, String smsLabelName, String nightPushName) {
        this.title = (title == null) ? "" : title;
        this.pushLabelName = (pushLabelName == null) ? "" : pushLabelName;
        this.smsLabelName = (smsLabelName == null) ? "" : smsLabelName;
        this.nightPushName = (nightPushName == null) ? "" : nightPushName;
    }

    //이메일 정보도 같이 받았을 경우
    public NXPPushMenuOption(String title, String pushLabelName, String smsLabelName, String nightPushName, String emailName) {
        this.title = (title == null) ? "" : title;
        this.pushLabelName = (pushLabelName == null) ? "" : pushLabelName;
        this.smsLabelName = (smsLabelName == null) ? "" : smsLabelName;
        this.nightPushName = (nightPushName == null) ? "" : nightPushName;
        this.emailName = (emailName == null) ? "" : emailName;
    }

    public String getTitle() {
        return title;
    }

    public String getPushLabelName() {
        return pushLabelName;
    }

    public String getSmsLabelName() {
        return smsLabelName;
    }

    public String getNightPushName() {
        return nightPushName;
    }

    public String getEmailName() {
        return emailName;
    }

    /**
     * Setters store the value as given, so unlike the constructors they can put null into a field.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setPushLabelName(String pushLabelName) {
        this.pushLabelName = pushLabelName;
    }

    public void setSmsLabelName(String smsLabelName) {
        this.smsLabelName = smsLabelName;
    }

    public void setNightPushName(String nightPushName) {
        this.nightPushName = nightPushName;
    }

    public void setEmailName(String emailName) {
        this.emailName = emailName;
    }

    // Parcelable implemented

    @Override
    public int describeContents() {
        // 0 means the parceled data holds no file descriptors; only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order title, push, SMS, night, email. readFromParcel must read
        // them back in exactly this order, or labels land in the wrong fields.
        dest.writeString(title);
        dest.writeString(pushLabelName);
        dest.writeString(smsLabelName);
        dest.writeString(nightPushName);
        dest.writeString(emailName);
    }

    /**
     * This constructor is private, so parcels are turned back into options only through CREATOR.
     */
    private NXPPushMenuOption(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // Parcel.readString returns null for a string written as null, so fields left null by the
        // shorter constructors come back null.
        this.title = in.readString();
        this.pushLabelName = in.readString();
        this.smsLabelName = in.readString();
        this.nightPushName = in.readString();
        this.emailName = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to unparcel this class. createFromParcel reads
     * one option, and newArray allocates an array whose entries start as null.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<NXPPushMenuOption>() {
        @Override
        public NXPPushMenuOption createFromParcel(Parcel in) {
            return new NXPPushMenuOption(in);
        }

        @Override
        public NXPPushMenuOption[] newArray(int size) {
            return new NXPPushMenuOption[size];
        }
    };

}
