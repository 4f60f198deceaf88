/*
 * A mutable holder whose fields are all nullable and start as null, so a record can be filled one
 * field at a time.
 */
package com.dorvinia.lizhifm.lzlogan.combine

/**
 * One log line as it is stored: tag, system and app version, user, level, pid, business id, text.
 */
class SimpleLogout {
    var tag: String? = null
    var sver: String? = null
    var aver: String? = null
    var uid: String? = null
    var lv: String? = null
    var pid: String? = null
    var bid: String? = null
    var msg: String? = null
}
