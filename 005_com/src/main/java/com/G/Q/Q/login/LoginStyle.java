// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class LoginStyle {
    public static java.awt.Color foreground;
    public LoginStyle() {
    }
    public static javax.swing.JButton createButton(String p0, long p1, java.awt.event.ActionListener p2) {
        return null;
    }
}
