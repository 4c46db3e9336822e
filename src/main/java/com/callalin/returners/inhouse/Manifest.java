/*
 * Exposes one permission name string as a constant for code in this package.
 */
package com.callalin.returners.inhouse;

public
final class Manifest {
    public static
    final class permission {
        public static final String C2D_MESSAGE = "com.callalin.returners.permission.C2D_MESSAGE";
    }
}
