package tc.engsoft.memodots4_free;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "tc.engsoft.memodots4_free";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.0.12";
    public static final int VERSION_CODE = 13;
}
