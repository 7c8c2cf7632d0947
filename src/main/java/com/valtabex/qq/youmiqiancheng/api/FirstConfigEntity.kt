/*
 * Holds seven non-null ContentConfig values, one for each named section, in one mutable data
 * class.
 */
package com.valtabex.qq.youmiqiancheng.api

data class FirstConfigEntity(
    var entryAward: ContentConfig,
    var weekly: ContentConfig,
    var agreement: ContentConfig,
    var privacy: ContentConfig,
    var privacyShop: ContentConfig,
    var agreementUser: ContentConfig,
    var agreementShop: ContentConfig
)
