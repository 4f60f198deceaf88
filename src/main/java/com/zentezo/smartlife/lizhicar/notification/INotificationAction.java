/*
 * Contract of three no-argument actions, start, pause and stop, none returning values.
 */
package com.zentezo.smartlife.lizhicar.notification;

public interface INotificationAction {
    void start();

    void pause();

    void stop();
}
