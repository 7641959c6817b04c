package com.eldero.android.sdfwn.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
