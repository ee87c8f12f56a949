package de.welvelia.calctape;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
