/*
 * Holds process-wide logging state: a replaceable factory and a sink array, starting with two null
 * slots, shared by reference through its accessors.
 */
package com.intellij.V.g;

import com.intellij.ide.bits.LogSink;

public final class Log {
    public static LogFactory  FACTORY    = new SimpleFactory();
    private static LogSink[] pool;
    static {
        setPool( new LogSink[2] );
    }

    public static void setPool(LogSink[] newPool){
        pool = newPool;
    }

    public static LogSink[] getPool(){
        return pool;
    }

}
