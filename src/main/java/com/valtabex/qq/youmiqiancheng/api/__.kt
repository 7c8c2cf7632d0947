package com.valtabex.qq.youmiqiancheng.api

data class 性别(var location: LocationXXXX, var words:String ) {
    override fun toString(): String {
        return "性别(location=$location, words=$words)"
    }
}
