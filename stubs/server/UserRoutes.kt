// Stand-in for the app's own server (not served here): accounts, SMS codes, tokens, WeChat, and everything under 我的.
package server

import com.google.gson.JsonObject
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.util.UUID

/**
 * Registers the account, profile, resume, application, attendance, money, message and upload
 * routes, which read and change the shared StubServer tables in place. SMS codes are kept per
 * phone in S.codes and used up by checkCode, and login issues a random token that Call.me later
 * resolves to the user. Balance changes go through book, which writes the new balance and adds a
 * budgets row, so clock rewards and withdrawals both show up in budgetInfo.
 */
private val S = StubServer

private fun byPhone(phone: String) = S.users.firstOrNull { it.s("phone") == phone }

/** Checks (and uses up) the SMS code last sent to [phone]; a wrong one is refused with [code]. */
private fun checkCode(c: Call, phone: String, code: Int, data: Any? = null) {
    if (c.s("authCode").isBlank() || S.codes[phone] != c.s("authCode")) throw Reply(code, "验证码不正确", data)
    S.codes.remove(phone)
}

/** A new token for [u]: LoginEntity. */
private fun login(u: JsonObject): JsonObject {
    val token = UUID.randomUUID().toString().replace("-", "")
    S.tokens[token] = u.i("id")
    return obj("status" to 1, "openid" to u.s("openId"), "token" to token, "unionid" to u.s("unionId"), "weChatToken" to "",
        "wxHeadImage" to "", "wxName" to u.s("wxName"), "user" to u)
}

private fun newUser(phone: String, password: String?): JsonObject {
    val u = S.fill("users", obj("id" to S.nextId(S.users), "phone" to phone, "loginName" to phone, "nickName" to "用户" + phone.takeLast(4),
        "password" to password, "initialPassword" to (password ?: ""), "createTime" to now(), "updateTime" to now()))
    S.users += u
    return u
}

/** The WeChat account an auth code stands for (WeChat's part: one code, one account). */
private fun wechat(code: String) = Triple("openid_$code", "unionid_$code", "微信用户$code")

private fun mine(table: String, u: JsonObject) = S.t(table).filter { it.i("userId") == u.i("id") }

private fun resume(u: JsonObject) = S.resumes.firstOrNull { it.i("userId") == u.i("id") }
    ?: S.fill("resumes", obj("id" to S.nextId(S.resumes), "userId" to u.i("id"), "createTime" to now())).also { S.resumes += it }

/** Adds [amount] to the balance (negative to take) and books it as income ("1") or expense ("2"); [flag] 1 周薪, 2 入职奖. */
private fun book(u: JsonObject, amount: Double, title: String, flag: String) {
    val bal = u.d("accountBalance") + amount
    u.put("accountBalance", money(bal)).put("withdrawable", money(bal))
    S.budgets += obj("createTime" to now(), "updateTime" to now(), "money" to Math.abs(amount), "title" to title,
        "type" to if (amount >= 0) "1" else "2", "flag" to flag, "userId" to u.i("id"))
}

private fun day(u: JsonObject, date: String): JsonObject {
    val l = mine("clocks", u).filter { it.s("date") == date }
    return obj("morn" to l.lastOrNull { it.s("type") == "1" }, "after" to l.lastOrNull { it.s("type") == "2" })
}

internal fun MutableMap<String, (Call) -> Any?>.userRoutes() {
    // ---- accounts (LoginService) ----
    this["api/login/getVerficationCode"] = { c ->
        val code = (100000..999999).random().toString()
        S.codes[c.s("mobile")] = code
        Reply(1000, "验证码已发送", "") // the code goes by SMS only; the server checks what the app sends back
    }
    this["api/login/verificationMobile"] = { c -> byPhone(c.s("mobile")) != null }
    this["api/login/passwordLogin"] = { c ->
        val u = byPhone(c.s("mobile")) ?: throw Reply(500, "该手机号尚未注册")
        if (u.s("password").isEmpty() || u.s("password") != c.s("password")) throw Reply(500, "密码错误")
        Reply(1000, "登录成功", login(u))
    }
    this["api/login/smsLogin"] = { c ->
        val u = byPhone(c.s("mobile")) ?: throw Reply(500, "该手机号尚未注册")
        checkCode(c, c.s("mobile"), 500)
        Reply(1000, "登录成功", login(u))
    }
    this["api/login/register2"] = { c ->
        if (byPhone(c.s("mobile")) != null) throw Reply(201, "该手机号已注册")
        checkCode(c, c.s("mobile"), 201)
        Reply(1000, "注册成功", login(newUser(c.s("mobile"), c.s("password"))))
    }
    this["api/login/updatePassword"] = { c ->
        val u = byPhone(c.s("mobile")) ?: throw Reply(201, "该手机号尚未注册")
        checkCode(c, c.s("mobile"), 201)
        u.put("password", c.s("password")).put("initialPassword", c.s("password")).put("updateTime", now())
        Reply(1000, "密码设置成功")
    }
    this["api/login/weChatLogin2"] = { c ->
        val (openid, unionid, name) = wechat(c.s("code"))
        val u = S.users.firstOrNull { it.s("openId") == openid }
        if (u != null) Reply(1000, "登录成功", login(u))
        else Reply(1000, "请绑定手机号", obj("status" to 2, "openid" to openid, "unionid" to unionid, "wxName" to name, "wxHeadImage" to "", "token" to "", "weChatToken" to ""))
    }
    this["api/login/bindingMobile2"] = { c ->
        checkCode(c, c.s("mobile"), 201, obj("status" to 0, "token" to ""))
        val u = byPhone(c.s("mobile")) ?: newUser(c.s("mobile"), null)
        u.put("openId", c.s("openid")).put("unionId", c.s("unionid")).put("wxName", c.s("wxName")).put("wxAccount", c.s("openid"))
        Reply(1000, "绑定成功", login(u))
    }
    // Any code is accepted here and maps to a fixed openid and unionid, unlike WeChat, whose token
    // exchange rejects an invalid or already used code with an errcode.
    this["sns/oauth2/access_token"] = { c ->
        val (openid, unionid, _) = wechat(c.s("code"))
        obj("access_token" to UUID.randomUUID().toString(), "expires_in" to 7200L, "refresh_token" to UUID.randomUUID().toString(),
            "openid" to openid, "scope" to "snsapi_userinfo", "unionid" to unionid)
    }
    this["api/user/bindWeixin"] = { c ->
        val u = c.me
        val (openid, unionid, name) = wechat(c.s("code"))
        u.put("openId", openid).put("unionId", unionid).put("wxName", name).put("wxAccount", openid)
        obj("account" to openid, "createBy" to "", "createTime" to now(), "id" to u.i("id"), "isDefault" to true, "isDeleted" to false,
            "tails" to "", "truename" to name, "type" to 3, "updateBy" to "", "updateTime" to now(), "userId" to u.i("id"))
    }

    // ---- the user ----
    this["api/authentication/getInfo"] = { c -> c.me }
    this["api/authentication/queryInFormationWithNameV"] = { c ->
        S.users.firstOrNull { it.s("id") == c.s("id") || it.s("phone") == c.s("id") || it.s("loginName") == c.s("id") } ?: throw Reply(500, "用户不存在")
    }
    this["api/authentication/updateNick"] = { c ->
        val u = c.me
        if (c.p.containsKey("imageHead")) u.put("imageHead", c.s("imageHead"))
        if (c.p.containsKey("nickName")) u.put("nickName", c.s("nickName").ifBlank { throw Reply(500, "请输入您的昵称！") })
        Reply(1000, "修改成功")
    }
    this["api/authentication/updateMobile"] = { c ->
        val u = c.me
        if (byPhone(c.s("phone")).let { it != null && it !== u }) throw Reply(500, "该手机号已被使用")
        checkCode(c, c.s("phone"), 500)
        u.put("phone", c.s("phone")).put("loginName", c.s("phone"))
        Reply(1000, "更换手机号成功")
    }
    this["api/authentication/cancellation"] = { c ->
        val id = c.me.i("id")
        S.tables.values.forEach { l -> l.removeAll { it.i("userId") == id } }
        S.users.removeAll { it.i("id") == id }
        S.tokens.values.removeAll { it == id }
        Reply(1000, "注销成功")
    }

    // ---- certification: the OCR service is not rebuilt, it reads no words ----
    this["api/authentication/getUserCertification2"] = { _ ->
        obj("words_result" to listOf("住址", "公民身份号码", "出生", "姓名", "性别", "民族")
            .associateWith { obj("location" to obj("left" to 0, "top" to 0, "width" to 0, "height" to 0), "words" to "") })
    }
    this["api/authentication/getUserCertification"] = { c ->
        val u = c.me
        if (listOf("backImg", "identityNum", "name", "positiveImg").any { c.s(it).isBlank() }) throw Reply(500, "请完善认证信息")
        S.auths.removeAll { it.i("userId") == u.i("id") }
        S.auths += obj("id" to S.nextId(S.auths), "createTime" to now(), "updateTime" to now(), "backImg" to c.s("backImg"),
            "identityNum" to c.s("identityNum"), "name" to c.s("name"), "positiveImg" to c.s("positiveImg"), "userId" to u.i("id"))
        u.put("auth", "1").put("name", c.s("name"))
        Reply(1000, "实名认证成功")
    }
    this["api/authentication/authInfo"] = { c -> mine("auths", c.me).lastOrNull() }

    // ---- resume ----
    this["api/authentication/getResume"] = { c ->
        S.resumes.firstOrNull { it.i("userId") == c.me.i("id") } ?: throw Reply(2, "您还没有创建简历")
    }
    this["api/authentication/addInFormation"] = { c ->
        val r = resume(c.me)
        listOf("education", "exceptWork", "imageHead", "name", "sex", "workCity", "workExperience").forEach { r.put(it, c.s(it)) }
        r.put("age", c.i("age")).put("updateTime", now())
        Reply(1000, "保存成功")
    }
    this["api/authentication/addWorkExperience"] = { c ->
        val r = resume(c.me)
        r.getAsJsonArray("workExperiences").add(obj("companyName" to c.s("companyName"), "createTime" to now(), "id" to ++S.seq, "updateTime" to now(),
            "userId" to c.me.i("id"), "work" to c.s("work"), "workIn" to c.s("workIn"), "workName" to c.s("workName")))
        Reply(1000, "保存成功")
    }
    this["api/authentication/addEducationExperience"] = { c ->
        val r = resume(c.me)
        r.getAsJsonArray("educationExperiences").add(obj("createTime" to now(), "education" to c.s("education"), "experience" to c.s("experience"),
            "id" to ++S.seq, "major" to c.s("major"), "schoolName" to c.s("schoolName"), "stadyTime" to c.s("stadyTime"), "updateTime" to now(), "userId" to c.me.i("id")))
        Reply(1000, "保存成功")
    }
    this["api/authentication/addSelfEvaluation"] = { c ->
        resume(c.me).put("evaluation", c.s("evaluation")).put("updateTime", now())
        Reply(1000, "保存成功")
    }

    // ---- applications, collections, history, reports, hiring requests, invites ----
    this["api/authentication/sendResume"] = { c ->
        val u = c.me
        val j = S.jobs.firstOrNull { it.i("id") == c.i("postId") } ?: throw Reply(500, "该职位不存在")
        if (S.resumes.none { it.i("userId") == u.i("id") && it.s("name").isNotBlank() }) throw Reply(2, "您还没有创建简历")
        if (j.s("status") != "1") throw Reply(201, "该职位已停止招聘")
        if (S.deliveries.any { it.i("userId") == u.i("id") && it.i("postId") == j.i("id") }) throw Reply(201, "您已投递过该职位")
        S.deliveries += obj("id" to S.nextId(S.deliveries), "userId" to u.i("id"), "postId" to j.i("id"), "area" to c.s("area"), "createTime" to now())
        Reply(1000, "投递成功")
    }
    this["api/authentication/getMydeliver"] = { c -> mine("deliveries", c.me).reversed().mapNotNull { d -> S.jobs.firstOrNull { it.i("id") == d.i("postId") }?.let { jobView(it, c) } } }
    this["api/authentication/getCollection"] = { c -> mine("collections", c.me).reversed().mapNotNull { d -> S.jobs.firstOrNull { it.i("id") == d.i("postId") }?.let { jobView(it, c) } } }
    this["api/authentication/addCollection"] = { c ->
        val u = c.me
        if (S.jobs.none { it.i("id") == c.i("postId") }) throw Reply(500, "该职位不存在")
        if (S.collections.removeAll { it.i("userId") == u.i("id") && it.i("postId") == c.i("postId") }) Reply(1000, "取消收藏成功")
        else { S.collections += obj("id" to S.nextId(S.collections), "userId" to u.i("id"), "postId" to c.i("postId"), "createTime" to now()); Reply(1000, "收藏成功") }
    }
    this["api/authentication/getHistory"] = { c ->
        page(mine("history", c.me).reversed().mapNotNull { h -> S.jobs.firstOrNull { it.i("id") == h.i("postId") }?.let { jobView(it, c).put("browsId", h.i("id")) } }, c)
    }
    this["api/authentication/deleteHistory"] = { c ->
        val u = c.me
        S.history.removeAll { it.i("userId") == u.i("id") && it.i("postId") == c.i("id") }
        Reply(1000, "删除成功")
    }
    this["api/authentication/addReport"] = { c ->
        S.reports += obj("id" to S.nextId(S.reports), "userId" to c.me.i("id"), "reportPostId" to c.i("reportPostId"), "reason" to c.s("reason"),
            "voucherImage1" to c.s("voucherImage1"), "createTime" to now())
        Reply(1000, "举报成功")
    }
    this["api/authentication/addRecruit"] = { c ->
        S.t("recruits") += obj("id" to S.nextId(S.t("recruits")), "userId" to c.me.i("id"), "mobile" to c.s("mobile"), "name" to c.s("name"),
            "remark" to c.s("remark"), "createTime" to now())
        Reply(1000, "提交成功，我们会尽快与您联系")
    }
    // friends who registered with the user's invite link: money for registering, a resume and the certification
    this["api/authentication/getInvationList"] = { c ->
        val m = S.settings.getAsJsonObject("inviteReward")
        S.users.filter { it.i("invitedBy") == c.me.i("id") }.map { f ->
            val reg = m.d("register"); val res = if (S.resumes.any { it.i("userId") == f.i("id") }) m.d("resume") else 0.0
            val cert = if (f.s("auth") == "1") m.d("cert") else 0.0
            obj("id" to f.i("id"), "headImage" to f.s("imageHead"), "nickName" to f.s("nickName"), "registerMoney" to reg, "perfectMoney" to res,
                "certMoney" to cert, "totalMoney" to reg + res + cert)
        }
    }

    // ---- attendance ----
    this["api/authentication/addClock"] = { c ->
        val u = c.me
        val date = LocalDate.now().toString()
        if (c.s("type") == "1" && mine("clocks", u).any { it.s("date") == date && it.s("type") == "1" }) throw Reply(201, "今天已打过上班卡")
        if (c.s("type") == "2") S.clocks.removeAll { it.i("userId") == u.i("id") && it.s("date") == date && it.s("type") == "2" }
        val reward = if (c.s("status") == "1" && c.s("arrange") != "1") S.settings.d("clockReward") else 0.0
        S.clocks += obj("id" to S.nextId(S.clocks), "createTime" to now(), "updateTime" to now(), "arrange" to c.s("arrange"), "address" to c.s("address"),
            "latitude" to c.s("latitude"), "longitude" to c.s("longitude"), "status" to c.s("status"), "userId" to u.i("id"), "createId" to c.i("createId"),
            "workTime" to c.s("workTime"), "scanAddress" to c.s("scanAddress"), "type" to c.s("type"), "money" to reward,
            "num" to mine("clocks", u).size + 1, "qrcodeId" to c.i("qrcodeId"), "date" to date)
        if (reward > 0) book(u, reward, "打卡奖励", "1")
        Reply(1000, "打卡成功", money(reward))
    }
    this["api/authentication/getClock"] = { c -> day(c.me, LocalDate.now().toString()) }
    this["api/authentication/getClock2"] = { c -> day(c.me, c.s("type")) }
    // C0 范围外, C1 已打, C2 迟到, C3 早退, C4 未打 (a past day without both punches, since the first punch)
    this["api/authentication/getMonthV2"] = { c ->
        val u = c.me
        val month = YearMonth.parse(c.s("createTime").take(7))
        val first = mine("clocks", u).minOfOrNull { it.s("date") } ?: "9999"
        val marks = List(5) { mutableListOf<String>() }
        for (d in 1..month.lengthOfMonth()) {
            val date = month.atDay(d)
            if (date.isAfter(LocalDate.now())) break
            val l = mine("clocks", u).filter { it.s("date") == date.toString() }
            val k = when {
                l.any { it.s("arrange") == "1" } -> 0
                l.any { it.s("status") == "2" } -> 2
                l.any { it.s("status") == "4" } -> 3
                l.map { it.s("type") }.toSet().size == 2 -> 1
                date.toString() >= first && date.isBefore(LocalDate.now()) -> 4
                l.isNotEmpty() -> 1
                else -> -1
            }
            if (k >= 0) marks[k] += d.toString()
        }
        obj("C0" to marks[0], "C1" to marks[1], "C2" to marks[2], "C3" to marks[3], "C4" to marks[4])
    }

    // ---- money ----
    this["api/authentication/budgetInfo"] = { c ->
        val l = mine("budgets", c.me).reversed()
        obj("income" to l.filter { it.s("type") == "1" }, "expenditure" to l.filter { it.s("type") == "2" })
    }
    // type 1 周薪 (income flag 1, weekly-pay jobs applied to), 2 入职奖 (flag 2, reward jobs applied to)
    this["api/authentication/weekAndEntryV"] = { c ->
        val u = c.me
        val flag = if (c.i("type") == 1) "1" else "2"
        val l = mine("budgets", u).filter { it.s("type") == "1" && it.s("flag") == flag }.reversed()
        val monday = LocalDate.now().with(DayOfWeek.MONDAY).toString()
        val posts = mine("deliveries", u).mapNotNull { d -> S.jobs.firstOrNull { it.i("id") == d.i("postId") } }
            .filter { if (flag == "1") it.i("weeklyLable") == 1 else it.i("entryLable") == 1 }.map { jobView(it, c) }
        val total = l.sumOf { it.d("money") }
        obj("id" to u.i("id"), "budgets" to l, "createTime" to u.s("createTime"), "flag" to flag, "money" to total, "postList" to posts,
            "title" to if (flag == "1") "周薪记" else "有奖入职", "totalPrice" to total, "type" to flag, "updateTime" to now(), "userId" to u.i("id"),
            "weekPrice" to l.filter { it.s("createTime").take(10) >= monday }.sumOf { it.d("money") })
    }
    this["api/authentication/getAliAccountNo"] = { c -> mine("alipay", c.me).lastOrNull() }
    this["api/authentication/addAliAccountNo"] = { c ->
        val u = c.me
        val a = mine("alipay", u).lastOrNull() ?: obj("id" to S.nextId(S.alipay), "createTime" to now(), "userId" to u.i("id")).also { S.alipay += it }
        a.put("acount", c.s("acount")).put("name", c.s("name")).put("type", c.s("type")).put("updateTime", now())
        Reply(1000, "添加成功")
    }
    this["api/authentication/getBankList"] = { S.t("banks") }
    this["api/authentication/getBankList2"] = { c -> mine("bankCards", c.me) }
    this["api/authentication/addBank"] = { c ->
        val u = c.me
        val bank = S.t("banks").firstOrNull { it.i("id") == c.i("bankId") }
        S.bankCards.removeAll { it.i("userId") == u.i("id") && it.s("accountNo") == c.s("accountNo") }
        S.bankCards += obj("accountNo" to c.s("accountNo"), "bankId" to c.i("bankId"), "bankName" to c.s("bankName").ifBlank { bank?.s("name") ?: "" },
            "createTime" to now(), "id" to S.nextId(S.bankCards), "image" to c.s("image").ifBlank { bank?.s("image") ?: "" }, "mobile" to c.s("mobile"),
            "name" to c.s("name"), "updateTime" to now(), "userId" to u.i("id"))
        Reply(1000, "添加成功")
    }
    this["api/authentication/deleteBank"] = { c ->
        val u = c.me
        if (!S.bankCards.removeAll { it.i("userId") == u.i("id") && it.i("id") == c.i("id") }) throw Reply(500, "银行卡不存在")
        Reply(1000, "解绑成功")
    }
    // type 1 bank card (bankCardId), 2 Alipay (account, name), 3 WeChat (the bound account); never more than the balance
    this["api/pay/withdrawMoney"] = { c ->
        val u = c.me
        val price = c.d("price")
        val to = when (c.i("type")) {
            1 -> mine("bankCards", u).firstOrNull { it.i("id") == c.i("bankCardId") }?.let { it.s("bankName") + "(" + it.s("accountNo").takeLast(4) + ")" }
                ?: throw Reply(500, "请先选择提现到的银行！")
            2 -> c.s("account").ifBlank { throw Reply(500, "请先添加支付宝账户！") }.let { "支付宝($it)" }
            3 -> u.s("openId").ifBlank { throw Reply(9999, "请先绑定微信") }.let { "微信(" + u.s("wxName") + ")" }
            else -> throw Reply(500, "提现方式不正确")
        }
        if (price <= 0) throw Reply(500, "请输入提现金额！")
        if (price > u.d("accountBalance") + 1e-9) throw Reply(500, "可提现余额不足")
        book(u, -price, "提现到$to", "")
        S.withdrawals += obj("id" to S.nextId(S.withdrawals), "userId" to u.i("id"), "type" to c.i("type"), "price" to price, "to" to to, "createTime" to now())
        Reply(1000, "提现申请已提交")
    }

    // ---- system messages: to everyone (receiveId 0) or to the user; read marks per user ----
    fun msgs(u: JsonObject) = S.messages.filter { it.i("receiveId") == 0 || it.i("receiveId") == u.i("id") }
    fun read(u: JsonObject) = S.t("reads").filter { it.i("userId") == u.i("id") }.map { it.i("messageId") }
    this["api/message/getSystemMessage"] = { c -> msgs(c.me).sortedByDescending { it.s("createTime") } }
    // a guest (no token) has no inbox: nothing unread
    this["api/message/getCount"] = { c -> c.user?.let { u -> msgs(u).count { it.i("id") !in read(u) } } ?: 0 }
    this["api/message/haveRead"] = { c ->
        val u = c.me
        msgs(u).filter { it.i("id") !in read(u) }.forEach { S.t("reads") += obj("userId" to u.i("id"), "messageId" to it.i("id")) }
        Reply(1000, "成功")
    }

    // ---- uploads: stored here, served at /files/<name>; several files give their URLs joined by commas ----
    val upload: (Call) -> Any? = { c ->
        if (c.files.isEmpty()) throw Reply(500, "请选择图片")
        c.files.joinToString(",") { (name, bytes) ->
            val n = "${++S.seq}_" + name.replace(Regex("[^\\w.]"), "_")
            S.uploads[n] = bytes
            c.base + "files/" + n
        }
    }
    this["api/upload/uploadImage"] = upload
    this["api/upload/uploadImages"] = upload
}
