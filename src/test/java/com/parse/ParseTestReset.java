package com.parse;

/** Tests only: Parse.destroy() is package-private in 1.13.1, and each test's Application initialises Parse again. */
public final class ParseTestReset {
    private ParseTestReset() {
    }

    public static void destroy() {
        Parse.destroy();
    }
}
