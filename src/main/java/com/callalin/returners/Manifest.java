/*
 * Holds this package's C2D message permission name as a constant.
 */
package com.callalin.returners;

public final class Manifest {
    public static final class permission {
    	public static final String C2D_MESSAGE="com.callalin.returners.permission.C2D_MESSAGE";
    }
}
