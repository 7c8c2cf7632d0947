package com.valtabex.qq.youmiqiancheng.ui.util

// 筛选弹窗---职业类型 (单选)
class PositionTypeAdapter(list: MutableList<String>) : WorkYearsAdapter(list, ::pTypeSelectPosition)
