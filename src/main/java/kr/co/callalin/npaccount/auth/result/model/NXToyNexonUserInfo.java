/*
 * A plain data holder for a user profile with public fields only and no behaviour, extending
 * NXClassInfo like the result payload classes.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXToyNexonUserInfo extends NXClassInfo {

    public String NickName;
    public String NexonID;
    public long NexonSN;
    public int Sex;
    public String NexonProfileDetailImageUrl;
    public String NexonProfileThumbnailImageUrl_130;
    public int Age;
    public int MainAuthLevel;
    public int SubAuthLevel;
    public boolean Membership;
    public int WriteStatus;
}
