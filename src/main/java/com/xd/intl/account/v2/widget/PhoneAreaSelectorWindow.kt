/*
 * Shows a dropdown popup under an anchor view that lists area code entries and lets the user pick
 * one. The list passed in is shared: picking an entry changes which item is marked selected in it,
 * tells the selection listener, and reloads the adapter so the selected entry comes first. A
 * search box filters by region or area code name, but it only appears when there are ten or more
 * entries. The focus listener gets true when the popup is shown and false when it is dismissed.
 * Dismissing also clears the search and restores the full list.
 */
package com.xd.intl.account.v2.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.RecyclerView
import com.xd.intl.account.R
import com.xd.intl.account.v2.bean.AreaCodeInfo
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.invisible
import com.xd.intl.common.base.visible
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.UIUtils

class PhoneAreaSelectorWindow(
    private val context: Context,
    private val anchorView: View,
    private val originAreaCodeInfos: ArrayList<AreaCodeInfo>) {

    /**
     * Height cap in pixels. It is applied after layout in setupPopupWindowStyle, only when the
     * content reaches this height.
     */
    private val maxHeight by lazy { UIUtils.dp2px(204F) }

    private val mPopupWindow = PopupWindow()

    private var onItemSelectedListener: ((AreaCodeInfo) -> Unit)? = null

    private var onFocusChangeListener: ((Boolean) -> Unit)? = null

    private var recyclerView: RecyclerView? = null

    private var mAdapter: AreaCodeAdapter? = null

    private var etSearch: EditText? = null

    init {
        initView()
    }

    fun show() {
        // With zero or one entry there is nothing to choose, so the popup never opens and the
        // focus listener is not called.
        if (originAreaCodeInfos.size < 2) {
            //没有可以点击的地区,有且只有一个地区
            return
        }
        if (!mPopupWindow.isShowing) {
            mPopupWindow.showAsDropDown(anchorView)
        }
        // After updateAllData the selected entry sits at position 0, so scrolling to the top
        // brings it into view.
        recyclerView?.smoothScrollToPosition(0)
        // Runs after showAsDropDown, because the posted height check needs the content view to be
        // laid out.
        setupPopupWindowStyle()
        onFocusChangeListener?.invoke(true)
    }

    fun dismiss() {
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss()
        }
    }

    fun setOnItemSelectedListener(listener: (AreaCodeInfo) -> Unit) {
        this.onItemSelectedListener = listener
    }

    fun setOnFocusChangeListener(listener: (Boolean) -> Unit) {
        this.onFocusChangeListener = listener
    }

    private fun initView() {
        val view = View.inflate(context, R.layout.xd_acc_window_phone_area_selector, null)

        view.findViewById<TextView>(R.id.tv_select_tips)?.apply {
            text = Res.getStringValue(context, "xdg_select_country_region_tips")
        }

        etSearch = view.findViewById(R.id.et_area_code_search_input)

        mPopupWindow.setContentView(view)
        // Width is 256dp, capped at the screen width minus 72dp. For example, on a 320dp-wide
        // screen the popup is 248dp wide.
        mPopupWindow.width = UIUtils.dp2px(256F).coerceAtMost(
            UIUtils.getScreenWidth(context) - UIUtils.dp2px(72F)
        )
        mPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow.isTouchable = true
        // A focusable popup lets the search EditText receive typing. Together with outside touch,
        // a tap outside the popup dismisses it.
        mPopupWindow.isFocusable = true
        mPopupWindow.isOutsideTouchable = true
        mPopupWindow.setOnDismissListener {
            onFocusChangeListener?.invoke(false)
            // Clearing the text fires onTextChanged with an empty string, which returns early. So
            // the full list has to be restored here explicitly.
            if ((etSearch?.text?.length ?: 0) > 0) {
                etSearch?.setText("")
                mAdapter?.updateAllData(originAreaCodeInfos)
            }
        }
        recyclerView = view.findViewById(R.id.rv_area_code_list)
        recyclerView?.run {
            // Every click dismisses the popup. Clicking the entry that is already selected changes
            // nothing else.
            mAdapter = AreaCodeAdapter(context, originAreaCodeInfos) { itemAreaCodeInfo ->
                dismiss()
                if (!itemAreaCodeInfo.isSelected) {
                    // The old selection is replaced by an unselected copy instead of being changed
                    // in place. The takeIf check skips this step when nothing was selected.
                    originAreaCodeInfos.indexOfFirst { it.isSelected }.takeIf { it >= 0 }?.let {
                        val unselectedItem =
                            originAreaCodeInfos[it].copy().apply { isSelected = false }
                        originAreaCodeInfos[it] = unselectedItem
                    }
                    // Matching by region, not by object identity, is needed because updateAllData
                    // puts a copy of the selected item into the adapter's list.
                    originAreaCodeInfos.firstOrNull {
                        it.region == itemAreaCodeInfo.region
                    }?.let {
                        it.isSelected = true
                    }

                    onItemSelectedListener?.invoke(itemAreaCodeInfo)

                    // Reloads the adapter so the new selection moves to the top.
                    mAdapter?.updateAllData(originAreaCodeInfos)
                }
            }
            adapter = mAdapter
        }
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(str: CharSequence?, start: Int, before: Int, count: Int) {
                val s = str.toString()
                // Empty text leaves the list showing the last filtered result. The full list comes
                // back on dismiss.
                if (s.isEmpty()) {
                    return
                }
                // Matching ignores case and looks in either name. Entries with a null name never
                // match on that field.
                val filteredList = originAreaCodeInfos.filter {
                    it.regionName?.contains(s, ignoreCase = true) == true ||
                            it.areaCodeName?.contains(s, ignoreCase = true) == true
                }
                mAdapter?.updateAllData(filteredList)
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // The search box is shown only for lists of ten or more entries.
        if (originAreaCodeInfos.size >= 10) {
            etSearch?.visible()
        } else {
            etSearch?.gone()
        }
    }

    private fun setupPopupWindowStyle() {
        // Hides the system bars through the popup content's insets controller. The bars come back
        // for a moment when the user swipes.
        val windowInsetsController =
            ViewCompat.getWindowInsetsController(mPopupWindow.contentView)
        windowInsetsController?.let {
            it.hide(WindowInsetsCompat.Type.systemBars())
            it.isAppearanceLightStatusBars = true
            it.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        mPopupWindow.contentView?.post {
            // The post callback runs after layout, so the measured height is available. Content
            // shorter than maxHeight keeps its wrap-content height.
            if ((mPopupWindow.contentView?.height ?: 0) >= maxHeight) {
                mPopupWindow.contentView?.layoutParams?.height = maxHeight
            }
        }
    }


    inner class AreaCodeAdapter(private val context: Context,
                                originData: List<AreaCodeInfo> = arrayListOf(),
                                private val onItemSelectedFunc: (AreaCodeInfo) -> Unit) :
        RecyclerView.Adapter<AreaCodeAdapter.ViewHolder>() {

        private val mData = mutableListOf<AreaCodeInfo>()

        /**
         * Copies the starting data in its given order. Unlike updateAllData, the selected entry is
         * not moved to the top here.
         */
        init {
            mData.apply {
                clear()
                addAll(originData)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_area_code_info, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            mData[position].let { areaCodeInfo ->
                holder.bind(areaCodeInfo)
                // The listener is set on every bind, so a recycled row always reports the entry it
                // currently shows.
                holder.itemView.setOnClickListener {
                    onItemSelectedFunc.invoke(areaCodeInfo)
                }
            }
        }

        override fun getItemCount() = mData.size

        /**
         * Moves the first selected entry to the front as a copy. For example, [A, B, C, D] with D
         * selected becomes [D copy, A, B, C]. An index of 0 or -1 keeps the order unchanged.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun updateAllData(data: List<AreaCodeInfo>) {
            // 创建新列表
            val newData = data.toMutableList()

            // 找出选中项索引
            val selectedIndex = newData.indexOfFirst { it.isSelected }

            // 如果找到选中项且不在首位
            if (selectedIndex > 0) {
                newData.add(0, newData.removeAt(selectedIndex).copy())
            }

            // 替换列表内容
            mData.clear()
            mData.addAll(newData)
            notifyDataSetChanged()
        }



        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvRegionName: TextView = itemView.findViewById(R.id.tv_region_name)
            private val tvAreaCode: TextView = itemView.findViewById(R.id.tv_area_code)
            private val ivCurrentSelected: ImageView =
                itemView.findViewById(R.id.iv_current_selected)

            /**
             * Sets the selected state on both TextViews so any selected-state resources apply. The
             * check icon is made invisible, not gone, so it keeps its space and the rows stay
             * aligned.
             */
            fun bind(areaCodeInfo: AreaCodeInfo) {
                tvRegionName.text = areaCodeInfo.regionName
                tvAreaCode.text = areaCodeInfo.areaCodeName

                if (areaCodeInfo.isSelected) {
                    ivCurrentSelected.visible()
                    tvRegionName.isSelected = true
                    tvAreaCode.isSelected = true
                } else {
                    ivCurrentSelected.invisible()
                    tvRegionName.isSelected = false
                    tvAreaCode.isSelected = false
                }
            }
        }
    }

}
