package com.velsalin.android.main;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
