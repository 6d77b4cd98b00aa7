// Stand-in for the host platform's EdtExecutorService: declared from how the dialogs of 002_com call it.
package com.intellij.util.concurrency;

public class EdtExecutorService {
    public EdtExecutorService() {
    }
    public static <T> T getInstance() {
        return null;
    }
}
