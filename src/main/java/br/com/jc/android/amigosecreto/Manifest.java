/*
 * Holds the C2D_MESSAGE permission string under the application id package.
 */
package br.com.jc.android.amigosecreto;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.jc.android.amigosecreto.permission.C2D_MESSAGE";
    }
}
