package com.ralnomex.chachacha;

/**
 * A set of values describing the current build environment.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
