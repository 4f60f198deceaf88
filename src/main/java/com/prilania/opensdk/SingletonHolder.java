/*
 * Holds the LiAutoOpenSDK instance, created when this class is first loaded.
 */
package com.prilania.opensdk;

final class SingletonHolder {
    static final LiAutoOpenSDK instance = new LiAutoOpenSDK();

    private SingletonHolder() {
    }
}
