package com.jaltetix.finwod;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
