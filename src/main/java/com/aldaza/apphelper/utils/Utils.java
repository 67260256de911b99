package com.aldaza.apphelper.utils;

import java.util.Random;

public class Utils {
    private static final Random random = new Random();

    /**
     * A random index below size, to pick one of several mirror URLs.
     */
    public static int randomIndex(int size) {
        // size must be positive: nextInt throws IllegalArgumentException for 0, so an empty mirror
        // list fails here.
        return random.nextInt(size);
    }
}
