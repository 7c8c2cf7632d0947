// Stand-in for RxPermissions 2's headless fragment (not served here): receives the answer to a permission request.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

class RxPermissionsFragment : Fragment() {
    private val pending = HashMap<Int, (Boolean) -> Unit>()
    private var nextCode = 42

    @Suppress("DEPRECATION")
    fun ask(permissions: Array<String>, answer: (Boolean) -> Unit) {
        // RxPermissions asks with one fixed request code, 42; this stub gives each request its own
        // code, wrapping within 0 to 255, and keeps one answer per code.
        val code = nextCode++ and 0xFF
        pending[code] = answer
        requestPermissions(permissions, code)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val answer = pending.remove(requestCode) ?: return
        answer(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}
