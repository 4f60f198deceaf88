/*
 * Binds each string item into a list row whose layout comes from ViewLayoutProvider, setting
 * tvItemName to the item wrapped in 《 》 title brackets.
 */
package com.zentezo.smartlife.lizhicar.ui.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lzbk.car.R

class AboutUsAdapter : BaseQuickAdapter<String, BaseViewHolder>(
    ViewLayoutProvider.getAboutUsItemLayout()
) {

    override fun convert(helper: BaseViewHolder, item: String) {


        helper.setText(R.id.tvItemName, "《$item》")
    }
}
