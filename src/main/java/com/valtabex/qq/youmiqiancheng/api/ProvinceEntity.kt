package com.valtabex.qq.youmiqiancheng.api

/**
 * Pairs a province name with the CityEntity list it holds.
 */
data class ProvinceEntity(
        var name: String,
        var city: List<CityEntity>)
