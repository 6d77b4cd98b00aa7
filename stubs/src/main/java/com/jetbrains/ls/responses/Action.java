// Stand-in for the licence-server client's response action; it holds nothing.
package com.jetbrains.ls.responses;

public class Action {
    public Action() {
    }
}
