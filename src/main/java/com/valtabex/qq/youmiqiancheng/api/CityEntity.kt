/*
 * Holds a city name paired with the list of its area names.
 */
package com.valtabex.qq.youmiqiancheng.api

data class CityEntity(
        var name: String,
        var area: List<String>
)
