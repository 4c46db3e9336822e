package com.callalin.core.requestpostman.constants;

/**
 * How a Bolt body is encrypted: not at all, with the common key, or with the key of the npsn.
 */
public enum NXToyCryptoType {
    NONE,
    COMMON,
    /**
     * NPSN keys differ for each npsn, so both ends must use the same npsn.
     */
    NPSN
}
