// Stand-in for EaseUI's base activity and fragment (the fragment calls initView/setUpView once its activity is created)
package com.hyphenate.easeui.ui

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

open class EaseBaseActivity : AppCompatActivity()

abstract class EaseBaseFragment : Fragment() {
    protected lateinit var inputMethodManager: InputMethodManager

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initView()
        setUpView()
    }

    protected abstract fun initView()
    protected abstract fun setUpView()

    /**
     * EaseUI's own hideSoftKeyboard also does nothing when the window's soft input mode is already
     * hidden; this stub checks only that some view has focus.
     */
    protected open fun hideSoftKeyboard() {
        requireActivity().currentFocus?.let { inputMethodManager.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS) }
    }
}
