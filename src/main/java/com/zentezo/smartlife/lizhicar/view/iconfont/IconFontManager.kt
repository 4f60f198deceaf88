/*
 * Holds one shared icon typeface, loaded from an asset path; it stays null until loadTypeface
 * runs.
 */
package com.zentezo.smartlife.lizhicar.view.iconfont

import android.content.Context
import android.graphics.Typeface

object IconFontManager {
    /**获取字体*/
    var typeface: Typeface? = null
        private set

    /**
     * 加载字体
     */
    fun loadTypeface(context: Context, fontPath: String?) {
        typeface = Typeface.createFromAsset(context.assets, fontPath)
    }
}
