package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * A promotion banner: its image, the button text, and where the image and the button lead
 * (landType with landURL/landInfo for the button, imgLandType with imgLandURL/imgLandInfo for the
 * image).
 */
public class NXToyBanner extends NXClassInfo {
    /**
     * sn and both land types read 0 until set; the strings read null.
     */
    public int sn;
    public String imgURL;
    public String buttonText;
    public int landType;
    public String landURL;
    public String landInfo;
    public int imgLandType;
    public String imgLandURL;
    public String imgLandInfo;
}
