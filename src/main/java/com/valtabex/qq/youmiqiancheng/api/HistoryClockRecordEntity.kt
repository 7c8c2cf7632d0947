package com.valtabex.qq.youmiqiancheng.api

// Property names match the keys of the server response
data class HistoryClockRecordEntity(
    var C0: List<String>,
    var C1: List<String>,
    var C2: List<String>,
    var C3: List<String>,
    var C4: List<String>
)
