/*
 * Holds one company's record as mutable properties: contact, bank, licence and card image fields,
 * location coordinates kept as strings, several integer counters, and a nested list of
 * PositionListData entries.
 */
package com.valtabex.qq.youmiqiancheng.api

/**
 * As a data class, equals, hashCode, toString and copy use every constructor property, including
 * the postReleases list. All properties are non-nullable vars, so each one must be supplied when
 * constructing and can be changed afterwards.
 */
data class CompanyEntity(
    var account: String,
    var address: String,
    var area: String,
    var bank: String,
    var briefIntroduction: String,
    var cardImage1: String,
    var cardImage2: String,
    var companyName: String,
    var companyNum: Int,
    var companyNumName: String,
    var companyType: String,
    var count: Int,
    var createTime: String,
    var endTime: String,
    var going: Int,
    var haveInvite: Int,
    var haveOn: Int,
    var havePublish: Int,
    var id: Int,
    var image1: String,
    var image2: String,
    var latitude: String,
    var legalName: String,
    var licenseImage: String,
    var longitude: String,
    var mainFlag: String,
    var management: String,
    var mobile: String,
    var openTime: String,
    var out: Int,
    var region: String,
    var postReleases: List<PositionListData>,
    var remind: Int,
    var status: String,
    var used: String,
    var userId: Int,
    var userdId: Int,
    var yearLimit: String,
    var updateTime: String
)
