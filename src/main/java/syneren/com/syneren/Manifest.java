/*
 * Holds the app's cloud-to-device messaging permission name as a constant.
 */
package syneren.com.syneren;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "syneren.com.syneren.permission.C2D_MESSAGE";
    }
}
