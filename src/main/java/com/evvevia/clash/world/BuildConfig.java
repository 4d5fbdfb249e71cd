package com.evvevia.clash.world;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
