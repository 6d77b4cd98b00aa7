// Stand-in for the host platform's OnboardingBackgroundImageProvider: declared from how the dialogs of 002_com call it.
package com.intellij.openapi.ui;

public class OnboardingBackgroundImageProvider {
    public OnboardingBackgroundImageProvider() {
    }
    public <T> T getImage(boolean p0) {
        return null;
    }
    public static com.intellij.openapi.ui.OnboardingBackgroundImageProvider getInstance() {
        return null;
    }
    public void setBackgroundImageToDialog(Object p0, Object p1) {
    }
}
