package com.midara.cinderella;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
