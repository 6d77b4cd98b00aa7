// Stand-in for the host platform's SplashManagerKt: declared from how the licensing parts call it.
package com.intellij.idea;

public class SplashManagerKt {
    public SplashManagerKt() {
    }
    public static void hideSplash() {
    }
}
