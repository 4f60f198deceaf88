/*
 * Holds a user's fan and follow counts and listen totals in seconds, with show totals split into
 * hour and minute strings.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * 统计数据
 */
class UserStat(
    var fansCount: Int,
    var followCount: Int,
    var totalListenSeconds: Long,
    var weekListenSeconds: Long,
    var totalShowHours:String,
    var totalShowMinutes:String,
    var weekShowHours:String,
    var weekShowMinutes:String
){
    /**
     * Prints all eight fields, with the string fields wrapped in single quotes.
     */
    override fun toString(): String {
        return "UserStat(fansCount=$fansCount, followCount=$followCount, totalListenSeconds=$totalListenSeconds, weekListenSeconds=$weekListenSeconds, totalShowHours='$totalShowHours', totalShowMinutes='$totalShowMinutes', weekShowHours='$weekShowHours', weekShowMinutes='$weekShowMinutes')"
    }
}
