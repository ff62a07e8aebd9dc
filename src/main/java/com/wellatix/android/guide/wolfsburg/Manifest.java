/*
 * Holds the MAPS_RECEIVE permission name as a string constant.
 */
package com.wellatix.android.guide.wolfsburg;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.wellatix.android.guide.wolfsburg.MAPS_RECEIVE";
    }
}
