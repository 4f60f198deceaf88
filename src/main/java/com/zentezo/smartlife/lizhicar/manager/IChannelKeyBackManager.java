/*
 * init takes a callback that receives Bluetooth state as an Integer; requestPlay asks for
 * playback.
 */
package com.zentezo.smartlife.lizhicar.manager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface IChannelKeyBackManager {

    void init(Function1<? super Integer, Unit> onBluetoothStateChanged);

    void requestPlay();
}
