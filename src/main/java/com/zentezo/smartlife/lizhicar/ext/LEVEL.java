/*
 * Declares a package-private enum with five constants: V, D, I, W and E.
 */
package com.zentezo.smartlife.lizhicar.ext;

enum LEVEL {
    V, D, I, W, E
}
