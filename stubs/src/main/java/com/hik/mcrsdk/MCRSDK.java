package com.hik.mcrsdk;

/**
 * Stand-in for the native streaming library's global initialisation: init() only sets a flag,
 * setPrint() (the library's log switch) does nothing.
 */
public class MCRSDK {
    private static volatile boolean initialised;

    public static void init() {
        initialised = true;
    }

    public static void setPrint(int level, String path) {
    }
}
