package com.lorvodex.downloader;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
