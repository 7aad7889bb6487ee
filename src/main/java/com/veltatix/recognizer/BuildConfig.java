package com.veltatix.recognizer;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
