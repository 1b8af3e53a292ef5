/*
 * Holds the package's C2D_MESSAGE permission name as a string constant under Manifest.permission.
 */
package ro.talvirix.pontajegnatia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ro.talvirix.pontajegnatia.permission.C2D_MESSAGE";
    }
}
