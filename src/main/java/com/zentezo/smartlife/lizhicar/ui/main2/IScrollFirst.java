/*
 * Single-method contract, scrollToFirst, taking no arguments and returning nothing.
 */
package com.zentezo.smartlife.lizhicar.ui.main2;

public interface IScrollFirst {

    void scrollToFirst();
}
