/*
 * Lists system messages in a RecyclerView. On creation it sets up the list with an empty-data view
 * and fills it from MessageViewModel.getSystemMessage. It also calls readSystemMessage(0) and only
 * logs when the reply code is 1000. Each row shows a title and a creation time, and tapping it
 * opens a screen chosen by the message's type string.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.SystemMessageEntity
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MessageViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.jetbrains.anko.startActivity

class SysMessageListActivity : BaseActionBarActivity() {
    /**
     * NewInstanceFactory.create builds a fresh MessageViewModel that is not kept in this
     * activity's ViewModelStore.
     */
    private val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(MessageViewModel::class.java) }
    private val adapter by lazy { Adapter() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sys_message_list)
        setActionBarTitle("系统消息")
        initRecycle()
    }

    private fun initRecycle() {
        findViewById<RecyclerView>(R.id.recyclerSystem).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerSystem).adapter = adapter
        /*空视图*/
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))

        /*系统消息列表信息*/
        viewModel.getSystemMessage {
            // Replaces the adapter's whole data list with the returned messages.
            adapter.setNewInstance(it)
        }
        /*已读系统消息*/
        viewModel.readSystemMessage(0){
            // Only code 1000 is treated as success. Other codes are ignored without any message.
            if(it.code==1000){
                Log.i("message","已读")
            }
        }
    }

    /**
     * Declared inner so that row clicks can call startActivity on the enclosing activity.
     */
    inner class Adapter : BaseQuickAdapter<SystemMessageEntity, BaseViewHolder>(R.layout.item_system_message) {
        override fun convert(holder: BaseViewHolder, item: SystemMessageEntity) {
            holder.setText(R.id.tv_mess_title,item.title)
                .setText(R.id.tv_mess_time,item.createTime)
            holder.itemView.setOnClickListener {
                // Type "0" opens MessageDetailActivity with content, title and time as extras.
                // Type "1" opens IncomeAndExpensesDetailActivity with no extras. Any other type
                // does nothing when tapped.
                when(item.type){
                    "0"-> startActivity<MessageDetailActivity>("content" to item.content,"title" to item.title,"time" to item.createTime)
                    "1"-> startActivity<IncomeAndExpensesDetailActivity>()
                }
            }
        }


    }
}
