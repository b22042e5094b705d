/*
 * Nested string constants naming the app's custom permissions, each prefixed with the package
 * name.
 */
package com.fennebex.astorgadecerca;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fennebex.astorgadecerca.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.fennebex.astorgadecerca.permission.MAPS_RECEIVE";
    }
}
