package com.norvira;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
