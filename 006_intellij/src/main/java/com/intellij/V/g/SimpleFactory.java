/*
 * Package-private LogFactory with no state; Log installs one as default.
 */
package com.intellij.V.g;

class SimpleFactory implements LogFactory {

    SimpleFactory(){
    }

}
