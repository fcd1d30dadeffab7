package org.peldetor.transcriber;

public final class BuildConfig {
  public static final String APPLICATION_ID = "org.peldetor.transcriber";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 38;
  public static final String VERSION_NAME = "0.38";
  public static final boolean TINY_ASR = true;
  public static final boolean LOCAL_MODELS = true;
  public static final boolean ENDPOINTS_ONLY = false;
}
