package com.hik.mcrsdk;

/**
 * Stand-in for the native streaming library's global initialisation: init() and setPrint()
 * (the library's log switch) do nothing.
 */
public class MCRSDK {
    public static void init() {
    }

    public static void setPrint(int level, String path) {
    }
}
