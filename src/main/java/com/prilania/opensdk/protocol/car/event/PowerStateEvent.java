/*
 * Integer power state codes 0 through 5, grouped under the CarEvent marker; they are plain ints,
 * so nothing enforces that range.
 */
package com.prilania.opensdk.protocol.car.event;

public interface PowerStateEvent extends CarEvent{

    int UN_POWER = 0;

    /**
     * 部分性能。一般为异常情况才会出现状态
     */
    int PARTLY_WORK = 1;

    int NORMAL = 2;

    /**
     * 过渡状态A， 之前为NORMAL态，现在需要去执行相关收尾工作，一般指触发开始休眠,车辆中处于该状态约1s
     */
    int PRE_SLEEP = 3;

    /**
     * 过渡状态B，如果 1s 后未收到唤醒，则一般为车辆上真实处于休眠状态。
     */
    int SLEEP = 4;

    /**
     * 电源异常状态
     */

    int ABNORMAL = 5;

}
