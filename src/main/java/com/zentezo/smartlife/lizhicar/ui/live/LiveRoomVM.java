/*
 * Empty final view model that binds BaseViewModel to the LizhiRepository type.
 */
package com.zentezo.smartlife.lizhicar.ui.live;

import com.zentezo.smartlife.lizhicar.base.BaseViewModel;
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository;

public final class LiveRoomVM extends BaseViewModel<LizhiRepository> {
}
