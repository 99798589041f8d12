/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.pridedex.activity;

public final class Manifest {
    public static final class permission {
        public final static java.lang.String C2D_MESSAGE="com.pridedex.activity.permission.C2D_MESSAGE";
    }
}
