/*
 * Declares the package's C2D_MESSAGE permission name as a string constant.
 */
package cyvobex.android.phone.LCHApp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="cyvobex.android.phone.LCHApp.permission.C2D_MESSAGE";
    }
}
