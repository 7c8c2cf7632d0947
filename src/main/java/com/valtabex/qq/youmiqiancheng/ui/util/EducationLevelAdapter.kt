package com.valtabex.qq.youmiqiancheng.ui.util

// 筛选弹窗---学历要求 (单选)
class EducationLevelAdapter(list: MutableList<String>) : WorkYearsAdapter(list, ::educationLevelPosition)
