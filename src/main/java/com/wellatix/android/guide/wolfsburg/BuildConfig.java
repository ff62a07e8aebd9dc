package com.wellatix.android.guide.wolfsburg;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
