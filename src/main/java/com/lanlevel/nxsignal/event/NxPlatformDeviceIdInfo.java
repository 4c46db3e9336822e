package com.lanlevel.nxsignal.event;

/**
 * The platform device id and its type: "aaid" for the advertising id, "custom" for a stored UUID.
 */
public class NxPlatformDeviceIdInfo {

    private final String id;
    private final String idType;

    /**
     * Both values are kept as given. The type is not checked against "aaid" or "custom".
     */
    public NxPlatformDeviceIdInfo(String id, String idType) {
        this.id = id;
        this.idType = idType;
    }

    public String getId() {
        return id;
    }

    public String getIdType() {
        return idType;
    }
}
