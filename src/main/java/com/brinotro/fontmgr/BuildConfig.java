package com.brinotro.fontmgr;

// This class is for debug settings.
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
