/*
 * Shows the recommended tags in a sideways-scrolling two-row grid, fed by the tag list that
 * CategoryVM publishes through tagsLiveData. Tapping a tag, or its name label, opens
 * CategoryDetailFragment as a dialog whose fragment tag is the tag's name. The observer writes
 * into categoryAdapter, so initRecyclerView must have created the adapter before the first list
 * arrives. Page statistics for "discover" are reported both on resume and whenever the fragment is
 * shown again after being hidden.
 */
package com.zentezo.smartlife.lizhicar.ui.category

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.base.BaseVMFragment
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lizhicar.view.GridSpacingDecoration
import com.zentezo.smartlife.lzbk.car.R
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import kotlinx.android.synthetic.main.fragment_category.*

@SensorsDataFragmentTitle(title = "分类页")
class CategoryFragment : BaseVMFragment<CategoryVM>(), OnItemClickListener,
    OnItemChildClickListener {

    private lateinit var mainViewModel2: MainViewModel2
    private lateinit var categoryAdapter: CategoryAdapter

    override fun getLayoutResId() = R.layout.fragment_category

    override fun initData() {
        initDataListener()
        viewModel.requestTags()
    }

    override fun initView(savedInstanceState: Bundle?) {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        // A horizontal orientation with span count 2 gives two rows that scroll left and right.
        rvTags.layoutManager = GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false)
        //设置间距
        val rect = ViewLayoutProvider.getGridMargins(context, 2)
        // The spacing comes from margins computed for two columns; each !! throws if that side is
        // null.
        rvTags.addItemDecoration(
            GridSpacingDecoration(
                rect.right!!,
                0,
                rect.left!!,
                rect.right!!
            )
        )
        rvTags.setLoadImageEnable(true)
        categoryAdapter = CategoryAdapter()
        rvTags.adapter = categoryAdapter
        // The fragment handles both kinds of click, and child clicks on the name label are routed
        // into onItemClick.
        categoryAdapter.setOnItemClickListener(this)
        categoryAdapter.setOnItemChildClickListener(this)
    }

    private fun initDataListener() {
        // An empty list shows the empty view keyed "TAG_CATEGORY" and leaves the old rows in
        // place; a non-empty list replaces all rows.
        viewModel.tagsLiveData.observe(this) { list ->
            if (list.isEmpty()) {
                categoryAdapter.showEmptyView("TAG_CATEGORY")
            } else {
                categoryAdapter.replaceData(list)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Show and hide transactions do not trigger onResume, so reporting is repeated here
            // when the fragment becomes visible.
            SensorManager.registerPageDynamicProperties("discover")
        }
    }

    //单击标签名时按条目单击处理
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view != null) {
            // Only the tvTagName id is handled; clicks on any other child view are ignored.
            when (view.id) {
                R.id.tvTagName -> {
                    onItemClick(adapter, view, position)
                }
            }
        }
    }

    //监听单击
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val data = adapter?.data
        // With no rows there is nothing to open.
        if (data.isNullOrEmpty()) return
        // If the application has no view model either, the click is dropped. Items that are not
        // RecommandTag, or have a null name, also open nothing.
        if (!::mainViewModel2.isInitialized) mainViewModel2 = MainApplication.mainViewModel ?: return
        (data[position] as? RecommandTag)?.let { recommendTag ->
            recommendTag.name?.let { name ->
                CategoryDetailFragment.create(mainViewModel2).show(childFragmentManager, name)
            }
        }
    }

    // Paired with onHiddenChanged, so the page is reported on both kinds of return.
    override fun onResume() {
        super.onResume()
        //上报神策统计
        SensorManager.registerPageDynamicProperties("discover")
    }

    companion object {
        /**
         * mainViewModel2 is set here; a fragment the system re-creates takes
         * MainApplication.mainViewModel on its first click.
         */
        fun newInstance(mainViewModel2: MainViewModel2): CategoryFragment {
            val fragment = CategoryFragment()
            fragment.mainViewModel2 = mainViewModel2
            return fragment
        }
    }
}
