// Stand-in for the app's own server (not served here): areas, config, filters, and the job and company lists and details.
package server

import com.google.gson.JsonObject
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Registers the job, company, area and option routes, answering each from the in-memory tables of
 * StubServer. Job lists pass through filtered (open status, area, industry, popup options,
 * keyword), then list applies an optional pick and sort. jobView then adds company fields, the
 * caller's delivery and collection state and a distance, and page cuts the result by pageNo and
 * pageSize. Opening a job's detail also moves it to the top of a logged-in caller's history table.
 */
private val S = StubServer

private fun area(id: Int) = S.t("areas").firstOrNull { it.i("id") == id }

/** The area and its parents: district, city, province. */
private fun chain(id: Int) = generateSequence(area(id)) { area(it.i("parentId")) }.toList()

/**
 * Whether the place [areaId] lies in [q]: blank is anywhere; ids "p,c,d" (0 or 请选择 unset) match the last one set;
 * a name matches when the place's full name holds it ("全青岛", "青岛市黄岛区", "黄岛区").
 */
internal fun inArea(areaId: Int, q: String): Boolean {
    val parts = q.split(',', '/', ' ').map { it.trim() }.filter { it.isNotEmpty() && it != "0" && it != "请选择" && it != "null" }
    val last = parts.lastOrNull() ?: return true
    val c = chain(areaId)
    if (parts.all { p -> p.all { it.isDigit() } }) return c.any { it.i("id") == last.toInt() }
    val name = last.removePrefix("全")
    return c.reversed().joinToString("") { it.s("name") }.contains(name) || (c.isNotEmpty() && name.contains(c[0].s("name")))
}

/** Distance in km from the caller's position (longitudeDto/latitudeDto), or null when it sent none. */
private fun km(c: Call, o: JsonObject): Double? {
    val lat = c.d("latitudeDto"); val lon = c.d("longitudeDto")
    if (lat == 0.0 || lon == 0.0 || o.d("latitude") == 0.0) return null
    val r = Math.PI / 180
    val h = sin((o.d("latitude") - lat) * r / 2).pow(2) + cos(lat * r) * cos(o.d("latitude") * r) * sin((o.d("longitude") - lon) * r / 2).pow(2)
    return 2 * 6371 * asin(sqrt(h))
}

internal fun company(id: Int) = S.companies.firstOrNull { it.i("id") == id }

internal fun companyView(co: JsonObject) = co.deepCopy().put("count", S.jobs.count { it.i("companyId") == co.i("id") && it.s("status") == "1" })

/** A job as the caller sees it: its company, and the caller's applied/collected state and distance. */
internal fun jobView(j: JsonObject, c: Call): JsonObject {
    val o = j.deepCopy()
    val uid = c.user?.i("id") ?: -1
    company(j.i("companyId"))?.let { co ->
        o.add("company", companyView(co))
        o.put("companyName", co.s("companyName"))
        listOf("image" to "image2", "phone" to "mobile", "serviceId" to "serviceId", "workAddress" to "address").forEach { (k, f) -> if (o.s(k).isEmpty()) o.put(k, co.s(f)) }
    }
    if (o.s("hangyeName").isEmpty()) o.put("hangyeName", S.t("industries").firstOrNull { it.i("id") == j.i("hangyeType") }?.s("name") ?: "")
    val dv = S.deliveries.lastOrNull { it.i("userId") == uid && it.i("postId") == j.i("id") }
    val col = S.collections.lastOrNull { it.i("userId") == uid && it.i("postId") == j.i("id") }
    o.put("delivered", if (dv != null) "1" else "0").put("deliver", if (dv != null) "1" else "0").put("deliveryTime", dv?.s("createTime") ?: "")
    o.put("collected", if (col != null) "1" else "0").put("collectTime", col?.s("createTime") ?: "")
    km(c, j)?.let { o.put("distance", if (it < 1) "${(it * 1000).toInt()}m" else String.format("%.1fkm", it)) }
    return o
}

/** A page of [l] by pageNo (from 1) and pageSize (default settings.pageSize): PageEntity {list, totalPage, pageNo}. */
internal fun page(l: List<Any>, c: Call): JsonObject {
    val size = c.i("pageSize").takeIf { it > 0 } ?: S.settings.i("pageSize")
    val no = maxOf(1, c.i("pageNo"))
    return obj("list" to l.drop((no - 1) * size).take(size), "totalPage" to maxOf(1, (l.size + size - 1) / size), "pageNo" to no)
}

private fun any(v: String) = v.isBlank() || v == "不限" || v == "null"

/** Open jobs that pass every filter the call sent: the places named by [areaKeys], industry, the filter popup, keyword. */
private fun filtered(c: Call, vararg areaKeys: String) = S.jobs.filter { j ->
    j.s("status") == "1" && areaKeys.all { inArea(j.i("areaId"), c.s(it)) } &&
        (c.i("hangyeTypeParent") == 0 || j.i("hangyeTypeParent") == c.i("hangyeTypeParent")) &&
        (c.i("hangyeType") == 0 || j.i("hangyeType") == c.i("hangyeType")) &&
        listOf("workType" to "workType", "workTime" to "workTime", "education" to "education", "salaryMethod" to "salaryMethod", "timeSpeed" to "prescription")
            .all { (k, f) -> any(c.s(k)) || j.s(f) == c.s(k) } &&
        c.s("workLableName").split(",").filter { !any(it) }.all { it in j.s("workLableName").split(",") } &&
        (c.s("searchWord").isBlank() || listOf("title", "workName", "hangyeName", "workLableName", "workAddress").any { j.s(it).contains(c.s("searchWord")) } ||
            company(j.i("companyId"))?.s("companyName")?.contains(c.s("searchWord")) == true)
}

/** A page of the filtered jobs that [pick] keeps, nearest first ([sort] "near") or newest first ("new"). */
private fun list(c: Call, areaKeys: Array<String>, sort: String = "", pick: (JsonObject) -> Boolean = { true }): JsonObject {
    var l = filtered(c, *areaKeys).filter(pick)
    if (sort == "near") l = l.sortedBy { km(c, it) ?: Double.MAX_VALUE }
    if (sort == "new") l = l.sortedByDescending { it.s("createTime") }
    return page(l.map { jobView(it, c) }, c)
}

private fun tree(table: String) = S.t(table).filter { it.i("parentId") == 0 }.map { p -> p.deepCopy().put("children", S.t(table).filter { it.i("parentId") == p.i("id") }) }

internal fun MutableMap<String, (Call) -> Any?>.jobRoutes() {
    this["api/login/getApk"] = { S.version }
    this["api/joblist/getConfig"] = { S.seed["config"] }
    this["api/joblist/getLabo"] = { S.t("banners").filter { !it.b("isDeleted") } }
    this["api/joblist/getSearchCondition"] = { S.seed["filters"] }
    this["api/joblist/getSearchDate"] = { S.seed["typeAndTime"] }
    this["api/joblist/getSearchListDetail"] = { tree("industries") }
    this["api/joblist/getReportReson"] = { S.t("reportReasons") }
    this["api/joblist/getSchoolPart"] = { c -> page(S.t("preaches"), c) }

    this["api/area/getProvices"] = { S.t("areas").filter { it.i("parentId") == 0 } }
    this["api/area/getCityV2"] = { c -> S.t("areas").filter { it.i("parentId") == c.i("code") } }
    this["api/area/getCitysV2"] = { c -> S.t("areas").filter { it.i("parentId") == c.i("code") } }
    this["api/area/getAreaForCity"] = { c ->
        val city = S.t("areas").firstOrNull { it.i("parentId") != 0 && it.s("name").removeSuffix("市") == c.s("cityName").removeSuffix("市") }
        if (city == null) emptyList() else
            listOf(obj("id" to city.i("id"), "name" to "全" + city.s("name").removeSuffix("市"))) + S.t("areas").filter { it.i("parentId") == city.i("id") }
    }

    // home 热门 (1) / 推荐 (2) / 最新 (3)
    this["api/joblist/getSearch"] = { c ->
        list(c, arrayOf("region"), if (c.i("category") == 3) "new" else "") { j -> c.i("category") == 1 && j.b("hot") || c.i("category") == 2 && j.b("recommend") || c.i("category") !in 1..2 }
    }
    // totalSearchType 1 名企, 2 周薪, 3 有奖入职, 4 校园 (school 1 实习就业, -1 假期兼职)
    this["api/joblist/getSearchFor"] = { c ->
        list(c, arrayOf("region", "searchArea")) { j ->
            when (c.s("totalSearchType")) {
                "1" -> company(j.i("companyId"))?.s("mainFlag") == "1"
                "2" -> j.i("weeklyLable") == 1
                "3" -> j.i("entryLable") == 1
                "4" -> if (c.i("school") == 0) j.i("school") != 0 else j.i("school") == c.i("school")
                else -> true
            }
        }
    }
    this["api/joblist/getHotNearly"] = { c -> list(c, arrayOf("searchArea"), "near") { it.b("hot") } }
    this["api/joblist/getSelected"] = { c -> list(c, arrayOf("searchArea"), "near") { it.b("selected") } }
    this["api/joblist/getEntryQuickly"] = { c -> list(c, arrayOf("searchArea"), "near") { it.i("quickly") == 1 } }
    this["api/joblist/getNearly"] = { c -> list(c, arrayOf("searchArea"), "near") }
    this["api/joblist/getNearlyWorkType"] = { c -> list(c, arrayOf("searchArea"), "near") }
    this["api/joblist/getNewList"] = { c -> list(c, arrayOf("searchArea"), "new") }
    this["api/joblist/getSearchWord"] = { c -> list(c, arrayOf("searchArea"), "new") }
    this["api/joblist/getSearchWordV2"] = { c ->
        val w = c.s("searchWord")
        page(S.companies.filter { co ->
            inArea(co.i("areaId"), c.s("searchArea")) && (w.isBlank() || listOf("companyName", "management", "companyType", "address").any { co.s(it).contains(w) })
        }.map { companyView(it) }, c)
    }

    // a job's detail; a logged-in caller's view goes to the top of the browsing history
    this["api/joblist/getDetail"] = { c ->
        val j = S.jobs.firstOrNull { it.i("id") == c.i("id") } ?: throw Reply(500, "该职位不存在")
        c.user?.let { u ->
            S.history.removeAll { it.i("userId") == u.i("id") && it.i("postId") == j.i("id") }
            S.history += obj("id" to S.nextId(S.history), "userId" to u.i("id"), "postId" to j.i("id"), "createTime" to now())
        }
        jobView(j, c)
    }
    this["api/joblist/getEnterpriseDetail"] = { c ->
        val co = company(c.i("id")) ?: throw Reply(500, "该企业不存在")
        val posts = S.jobs.filter { it.i("companyId") == co.i("id") && it.s("status") == "1" }.map { jobView(it, c) }
        obj("info" to companyView(co).put("postReleases", posts),
            "post" to obj("fullWork" to posts.filter { it.s("workType") != "兼职" }, "partWork" to posts.filter { it.s("workType") == "兼职" }))
    }
}
