/*
 * Holds the app's custom cloud-to-device message permission name as a constant.
 */
package com.ralmerel.chkobba125;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralmerel.chkobba125.permission.C2D_MESSAGE";
    }
}
