package com.norretro.keyprint;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
