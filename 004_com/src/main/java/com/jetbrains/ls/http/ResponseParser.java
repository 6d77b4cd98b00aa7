// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.http;

public interface ResponseParser {
    Object parse(int code, String body) throws java.io.IOException;
}
