package my.silentmode.pentana;

/** Compile-time configuration constants. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "my.silentmode.pentana";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.6";
    public static final int VERSION_CODE = 7;
    public static final boolean DEBUG = false;
    /** Base URL of the server without trailing slash. */
    public static final String API_BASE_URL = "https://app-server.example/api/v1";
}
