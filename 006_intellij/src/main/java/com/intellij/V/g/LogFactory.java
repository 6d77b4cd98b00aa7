/*
 * Empty interface with no methods; implementations only need the type.
 */
package com.intellij.V.g;

public interface LogFactory {

}
