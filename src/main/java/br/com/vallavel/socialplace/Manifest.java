/*
 * Holds the C2D_MESSAGE permission name as a constant string that starts with a dot.
 */
package br.com.vallavel.socialplace;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE=".permission.C2D_MESSAGE";
    }
}
