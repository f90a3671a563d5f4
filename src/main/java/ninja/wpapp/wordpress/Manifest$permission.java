package ninja.wpapp.wordpress;

/**
 * Permission name strings. C2D_MESSAGE is scoped to this app's package.
 */
public final class Manifest$permission {
    public static final java.lang.String C2D_MESSAGE = "ninja.wpapp.shoppinglemanfr.permission.C2D_MESSAGE";
    public static final java.lang.String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
}
