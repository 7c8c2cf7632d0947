/*
 * Each class pairs a recognised text with the Location box where it stands on the card image; the
 * two with an explicit toString print the same form a data class prints by default.
 */
package com.valtabex.qq.youmiqiancheng.api

data class 性别(var location: Location, var words:String ) {
    override fun toString(): String {
        return "性别(location=$location, words=$words)"
    }
}

data class 民族(var location: Location, var words:String ) {
    override fun toString(): String {
        return "民族(location=$location, words=$words)"
    }
}

data class 住址(var location: Location, var words: String)

data class 公民身份号码(var location: Location, var words: String)

data class 出生(var location: Location, var words: String)

data class 姓名(var location: Location, var words: String)

/**
 * Where a word stands on the card image, in pixels.
 */
data class Location(var left: Int, var top: Int, var width: Int, var height: Int)
