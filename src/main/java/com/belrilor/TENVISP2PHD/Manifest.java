package com.belrilor.TENVISP2PHD;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission names declared by this package; each value begins with the package name.
     */
    public static final class permission {
        /** Permission to receive remote notifications from Google Play Services */
        public static final String C2D_MESSAGE="com.belrilor.TENVISP2PHD.permission.C2D_MESSAGE";
    }
}
