package com.zentezo.smartlife.lizhicar.ui.live

/**
 * Factory function that builds a new PublicMsgAdapter on every call.
 */
internal object MsgAdapterFactory : () -> PublicMsgAdapter {
    override fun invoke(): PublicMsgAdapter = PublicMsgAdapter()
}
