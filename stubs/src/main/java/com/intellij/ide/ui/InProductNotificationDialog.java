// Stand-in for the host platform's InProductNotificationDialog: declared from how the dialogs of 002_com call it.
package com.intellij.ide.ui;

public class InProductNotificationDialog {
    public InProductNotificationDialog() {
    }
    public InProductNotificationDialog(Object p0, int p1, long p2) {
    }
    public static <T> T enabled() {
        return null;
    }
    public void handleAction() {
    }
    public void show() {
    }
}
