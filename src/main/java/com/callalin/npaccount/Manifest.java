/*
 * Holds a single custom permission name as a compile-time string constant.
 */
package com.callalin.npaccount;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.callalin.returners.permission.C2D_MESSAGE";
    }
}
