package com.valtabex.android.common.base

import androidx.fragment.app.Fragment
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.localCache
import org.greenrobot.eventbus.EventBus

/**
 * Base of the app's fragments: EventBus registration undone on destroy, and the local cache.
 */
open class BaseFragment : Fragment() {

    /** Subscribes this fragment to EventBus until it is destroyed. */
    fun registerEvent() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    fun getLocalCache(key: String, def: Any): Any? = requireContext().getLocalCache(key, def)

    fun localCache(key: String, value: Any) = requireContext().localCache(key, value)

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
