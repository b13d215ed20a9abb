package com.quavovel.edge2019;

public final class Manifest {
    /**
     * Permission names are built from the application package, so they must change together with
     * it.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.quavovel.edge2019.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.quavovel.edge2019.permission.MAPS_RECEIVE";
    }
}
