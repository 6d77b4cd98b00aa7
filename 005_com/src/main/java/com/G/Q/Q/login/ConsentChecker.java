// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class ConsentChecker extends javax.swing.JComponent {
    public ConsentChecker() {
    }
    public ConsentChecker(Object p0, long p1, char p2) {
    }
    public boolean check(long p0) {
        return false;
    }
}
