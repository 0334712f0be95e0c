package com.game.caohuagjjp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
