package com.beldazo.loader;

/**
 * Flags that LaunchTask reads before it starts the game; nothing in the loader sets them.
 */
public final class Loader {
    /**
     * A load has begun.
     */
    public static boolean loaded = false;
    /**
     * The origin is already running.
     */
    public static boolean originLaunched = false;
}
