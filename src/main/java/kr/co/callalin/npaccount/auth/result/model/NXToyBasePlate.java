package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.List;

/**
 * A plate menu of a group: its title and items.
 */
public class NXToyBasePlate extends NXClassInfo {
    public int group;
    public String title;
    /**
     * Null, not empty, until set; check before iterating.
     */
    public List<NXToyPlateInfo> items;
}
