/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.ralnomex.chachacha;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ralnomex.chachacha.permission.C2D_MESSAGE";
    }
}
