/*
 * Loads the invitation entries once when the screen is created and shows them in a list.
 * initRecycle attaches the inner adapter and an empty-state view to the RecyclerView, then asks
 * MineViewModel for the list. The callback puts the entry count into the action bar title and
 * hands the rows to the adapter.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loadImage
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.InviteListEntity
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import de.hdodenhof.circleimageview.CircleImageView

class InvitationFriendListActivity : BaseActionBarActivity() {

    /**
     * The factory builds the view model directly rather than through the activity's
     * ViewModelStore, so it is created on first use and is not kept across configuration changes.
     */
    private val viewModelMine: MineViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java)
    }

    private val adapter: Adapter by lazy {
        Adapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invitation_friend_list)

        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // Pull-to-refresh is turned off, so the list is only fetched once from initRecycle when
        // the activity is created.
        refreshLayout.isEnabled = false

        setActionBarTitle("邀请列表")
        initRecycle()
    }

    private fun initRecycle() {

        findViewById<RecyclerView>(R.id.recyclerView_invitation_list).apply {
            layoutManager = LinearLayoutManager(this@InvitationFriendListActivity)
            adapter = this@InvitationFriendListActivity.adapter
            // The empty view shows whenever the adapter has no rows, including before the request
            // returns.
            this@InvitationFriendListActivity.adapter.setEmptyView(View.inflate(this@InvitationFriendListActivity, R.layout.empty_data_layout, null))
        }

        // The title count comes from the same list the adapter shows, so with three entries the
        // title reads 邀请列表(3).
        viewModelMine.getInviteList {
            setActionBarTitle("邀请列表(${it.data.size})")
            adapter.setNewInstance(it.data)
        }
    }

    inner class Adapter : BaseQuickAdapter<InviteListEntity, BaseViewHolder>(R.layout.item_friend_list) {

        /**
         * The nickname goes into the view with id cv_friend_phone, and the detail line joins the
         * register and perfect amounts, each prefixed with ￥.
         */
        override fun convert(holder: BaseViewHolder, item: InviteListEntity) {
            val imageView = holder.getView<CircleImageView>(R.id.cv_friend_icon)
            loadImage(item.headImage, imageView)

            holder.setText(R.id.cv_friend_phone, item.nickName)
                    .setText(R.id.tv_invite_all_money, "￥${item.totalMoney}")
                    .setText(R.id.tv_invite_detail, "注册 ￥${item.registerMoney}  完善简历 ￥${item.perfectMoney}")
        }

    }
}
