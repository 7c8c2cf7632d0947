/*
 * Mutable holder for one scan-clock record; every property has a default, so it can be built
 * without constructor arguments.
 */
package com.valtabex.qq.youmiqiancheng.api

class ScanClockEntity {
     var createId: Int = 0
     var qrcodeId: Int = 0
     var address: String = ""
     var arrange: String = ""
     var latitude: String = ""
      var longitude: String = ""
     var scanAddress: String = ""
     var status: String = ""
     var type: String = ""
    var workTime: String = ""
}
