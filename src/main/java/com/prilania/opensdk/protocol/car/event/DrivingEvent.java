package com.prilania.opensdk.protocol.car.event;

public interface DrivingEvent extends CarEvent{
    /**
     * gear shift
     */
    int GEAR_SHIFT_POSITION_D = 3; //前进档位
    /**
     * Codes run I, R, N, D, P from 0 to 4, not the usual P-R-N-D order.
     */
    int GEAR_SHIFT_POSITION_R = 1;  //倒车档位
    int GEAR_SHIFT_POSITION_N = 2;  //空档
    int GEAR_SHIFT_POSITION_P = 4; //驻车档
    int GEAR_SHIFT_POSITION_I = 0; //错误档位
}
