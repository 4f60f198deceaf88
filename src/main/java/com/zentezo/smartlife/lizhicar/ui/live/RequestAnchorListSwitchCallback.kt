package com.zentezo.smartlife.lizhicar.ui.live

// Switches to the given room only when the preceding step succeeded
class RequestAnchorListSwitchCallback(
  private val viewModel: LiveViewModel,
  private val liveId: Long
) : (Boolean) -> Unit {
  override fun invoke(
    p1:
    Boolean
  ) {
    // On false, the current room is kept and nothing else happens.
    if (p1) {
      viewModel.switchRoom(
          liveId
      )
    }
  }
}
