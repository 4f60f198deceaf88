/*
 * LitePal model in which each saved instance is a table row holding one radioId.
 */
package com.zentezo.smartlife.lizhicar.db

import org.litepal.crud.LitePalSupport

/**
 * One row a radio whose items were all played.
 */
class PlayFinishBKDB : LitePalSupport() {
    var radioId: Long = 0
}
