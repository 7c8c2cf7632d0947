package com.valtabex.qq.youmiqiancheng.api

data class 民族(var location: LocationXXXXX, var words:String ) {
    override fun toString(): String {
        return "民族(location=$location, words=$words)"
    }
}
