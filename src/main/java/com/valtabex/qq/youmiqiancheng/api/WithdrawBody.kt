/*
 * Mutable holder for a withdrawal request, with zero or empty defaults.
 */
package com.valtabex.qq.youmiqiancheng.api

class WithdrawBody {
    var bankCardId: Int = 0
    var price: Double = 0.toDouble()
    var type: Int = 0
    var account: String = ""
    var name: String = ""
}
