/*
 * Hands out mini player background drawables in a fixed order, one step per call, and stays on the
 * last one once the list runs out.
 */
package com.zentezo.smartlife.lizhicar.ui.main2.player;

import com.zentezo.smartlife.lizhicar.base.BaseViewModel;
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository;
import com.zentezo.smartlife.lzbk.car.R;

public final class MiniAudioPlayerVM extends BaseViewModel<LizhiRepository> {

    /**
     * Starts at -1 so the first nextBackgroundRes call moves it to 0.
     */
    private int index = -1;

    private final int[] backgroundResIds = new int[]{
            R.mipmap.mini_player_bg_1,
            R.mipmap.mini_player_bg_2,
            R.mipmap.mini_player_bg_3,
            R.mipmap.mini_player_bg_4,
            R.mipmap.mini_player_bg_5,
    };

    /**
     * Calls one to five return the five ids in order; the sixth and later calls keep returning the
     * fifth, because index is held at 4.
     */
    public final int nextBackgroundRes() {
        index++;
        if (index > 4) {
            index = 4;
        }
        if (index < 0) {
            index = 0;
        }
        return backgroundResIds[index];
    }
}
