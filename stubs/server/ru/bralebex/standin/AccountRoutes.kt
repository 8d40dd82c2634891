// Stand-in chat server (the real one can't be had here) for the app's tests and start: accounts — registration, login,
// SMS codes, captcha, sessions, profile, user search, privacy and blocks, contacts, mobile push, the Android update.
package ru.bralebex.standin

internal fun Routes.accountRoutes(s: State) = with(s) {
    // expires_in and resend_after are fixed numbers here and are not read from the verification
    // record, so they can differ from when the code really lapses; register/verify works out its
    // own expires_in from v.expires instead.
    fun Ctx.smsAnswer(v: VerRec, extra: Map<String, Any?> = emptyMap()) =
        mapOf("verification_id" to v.id, "phone" to v.phone, "expires_in" to 600, "resend_after" to 60) + extra

    post("v1/auth/captcha", public = true) {
        val id = id("cap"); val code = digits(5)
        captchas[id] = code to ms() + 300_000
        mapOf("captcha_id" to id, "image" to "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(captchaPng(code)), "expires_in" to 300)
    }
    post("v1/auth/login", public = true) {
        val login = str("login").orEmpty()
        val u = (userByPhone(login).takeIf { login.none(Char::isLetter) } ?: userByName(login))
            ?.takeIf { it.password == str("password") } ?: fail(400, "Неверный логин или пароль")
        loginJson(newSession(u, req))
    }
    post("v1/auth/login/sms/request", public = true) {
        checkCaptcha(str("captcha_id"), str("captcha_answer"))
        val phone = normPhone(str("phone")) ?: fail(422, "Некорректный номер телефона")
        val u = userByPhone(phone) ?: fail(404, "Пользователь с таким номером не найден")
        smsAnswer(sendSms(phone, "login", u.id))
    }
    post("v1/auth/login/sms/verify", public = true) {
        val v = checkCode(str("verification_id"), str("code"), "login").also { it.used = true }
        loginJson(newSession(userOf(v.userId!!), req))
    }
    post("v1/auth/register/request", public = true) {
        checkCaptcha(str("captcha_id"), str("captcha_answer"))
        val phone = normPhone(str("phone")) ?: fail(422, "Некорректный номер телефона")
        smsAnswer(sendSms(phone, "register", null), mapOf("existing_user" to (userByPhone(phone) != null)))
    }
    post("v1/auth/register/verify", public = true) {
        val v = checkCode(str("verification_id"), str("code"), "register")
        val existing = userByPhone(v.phone)
        if (existing == null) {
            mapOf("verified" to true, "registration_pending" to true, "verification_id" to v.id, "phone" to v.phone,
                "expires_in" to ((v.expires - ms()) / 1000).toInt(), "existing_user" to false)
        } else {
            v.used = true
            loginJson(newSession(existing, req)) + mapOf("verified" to true, "registration_pending" to false,
                "phone" to v.phone, "existing_user" to true, "created" to false)
        }
    }
    post("v1/auth/register/complete", public = true) {
        val v = verifs[str("verification_id")]?.takeIf { it.purpose == "register" && it.verified && !it.used }
            ?: fail(422, "Подтвердите номер телефона заново")
        val password = str("password").orEmpty()
        if (str("first_name").isNullOrBlank()) fail(422, "Введите имя")
        if (password.length < 6) fail(422, "Пароль должен быть не короче 6 символов")
        if (password != str("password_confirmation")) fail(422, "Пароли не совпадают")
        val u = createUser(v.phone, password, str("first_name")!!, str("last_name").orEmpty(), str("username"))
        v.used = true
        loginJson(newSession(u, req))
    }
    post("v1/auth/refresh", public = true) {
        val se = sessions.values.firstOrNull { it.refresh == str("refresh_token") } ?: fail(401, "Сессия завершена, войдите снова")
        se.access = token(); se.refresh = token(32); se.lastSeen = ms()
        loginJson(se)
    }
    get("v1/auth/sessions") {
        // ip_address is the same loopback value for every session, whatever the client connected
        // from. device_label joins the platform and "Bralebex <app_version>" with " · ", so
        // platform android and version 1.2 give "android · Bralebex 1.2", and it falls back to a
        // fixed label when both are missing.
        sessions.values.filter { it.userId == me.id }.sortedByDescending { it.id == session?.id }.map { se ->
            se.device + mapOf("id" to se.id, "device_label" to listOfNotNull(se.device["platform"], se.device["app_version"]?.let { "Bralebex $it" })
                .joinToString(" · ").ifBlank { "Неизвестное устройство" }, "ip_address" to "127.0.0.1",
                "last_seen_at" to iso(se.lastSeen), "updatedAt" to iso(se.lastSeen), "current" to (se.id == session?.id))
        }
    }
    delete("v1/auth/sessions/{}") {
        endSession(sessions[this[0]]?.takeIf { it.userId == me.id } ?: fail(404, "Сеанс не найден"))
    }
    post("v1/auth/sessions/terminate-others") {
        val others = sessions.values.filter { it.userId == me.id && it.id != session?.id }
        others.forEach(s::endSession)
        mapOf("ok" to true, "terminated" to others.size)
    }
    post("v1/auth/logout") { session?.let(s::endSession) }

    get("v1/profile/me") { userJson(me, me) }
    get("v1/profile/{}") { userJson(userOf(this[0]), me) }
    get("v1/users/public/{}", public = true) { userJson(userByName(this[0]) ?: fail(404, "Пользователь не найден"), user) }
    get("v1/users/search") {
        val q = q("q").orEmpty().trim()
        val phone = normPhone(q).takeIf { q.none(Char::isLetter) }
        val found = if (phone != null) users.values.filter { it.phone == phone && sees(it, me, "phone_search") }
        else if (q.removePrefix("@").length < 2) emptyList()
        else users.values.filter { u -> listOfNotNull(u.username, u.name).any { it.contains(q.removePrefix("@"), true) } }
        found.filter { it.id != me.id }.take(50).map { userJson(it, me) }
    }
    patch("v1/profile/me") {
        val u = me
        val first = str("first_name")?.trim().orEmpty().ifBlank { fail(422, "Введите имя") }
        str("username")?.trim()?.let { checkUsername(it.ifBlank { null }, u); u.username = it.ifBlank { null } }
        u.firstName = first; u.lastName = str("last_name").orEmpty().trim(); u.patronymic = str("patronymic").orEmpty().trim()
        u.bio = str("bio").orEmpty(); str("birth_date")?.let { u.birthDate = it.ifBlank { null } }
        chats.values.filter { u.id in it.members }.forEach { emitChat(it, it.members.keys - u.id) }
        userJson(u, u)
    }
    post("v1/profile/avatar") {
        val (name, mime, bytes) = multipartFile()
        if (!mime.startsWith("image/")) fail(422, "Аватар должен быть изображением")
        me.avatarUrl = mediaUrl(addBlob(name, mime, bytes, me.id).id, null)
        mapOf("avatar_url" to me.avatarUrl!!, "url" to me.avatarUrl!!)
    }
    post("v1/profile/phone/request") {
        if (str("current_password") != me.password) fail(403, "Неверный пароль")
        val phone = normPhone(str("phone")) ?: fail(422, "Некорректный номер телефона")
        if (userByPhone(phone) != null) fail(409, "Этот номер уже используется")
        smsAnswer(sendSms(phone, "phone", me.id))
    }
    post("v1/profile/phone/verify") {
        val v = checkCode(str("verification_id"), str("code"), "phone")
        if (v.userId != me.id) fail(422, "Код устарел, запросите новый")
        if (userByPhone(v.phone) != null) fail(409, "Этот номер уже используется")
        v.used = true; me.phone = v.phone; me.phoneVerifiedAt = ms()
        mapOf("ok" to true, "phone" to v.phone, "verified" to true)
    }

    get("v1/privacy") { mapOf("user_id" to me.id) + me.privacy }
    patch("v1/privacy") {
        for ((k, v) in body.entrySet()) {
            if (k !in PRIVACY_KEYS || v.asString !in setOf("everyone", "contacts", "nobody")) fail(422, "Недопустимое значение настройки «$k»")
        }
        body.entrySet().forEach { me.privacy[it.key] = it.value.asString }
        mapOf("user_id" to me.id) + me.privacy
    }
    get("v1/privacy/blocked") {
        me.blocked.map { (id, at) -> mapOf("id" to "${me.id}:$id", "owner_id" to me.id, "blocked_id" to id,
            "createdAt" to iso(at), "user" to userJson(userOf(id), me)) }
    }
    get("v1/privacy/blocked/{}") { mapOf("blocked" to me.blocked.containsKey(userOf(this[0]).id)) }
    post("v1/privacy/blocked/{}") {
        val other = userOf(this[0])
        if (other.id == me.id) fail(422, "Нельзя заблокировать себя")
        me.blocked.getOrPut(other.id) { now() }
        mapOf("blocked" to true)
    }
    delete("v1/privacy/blocked/{}") { me.blocked.remove(userOf(this[0]).id); mapOf("blocked" to false) }

    fun Ctx.commonGroups(other: String) = chats.values.filter { it.type == "group" && me.id in it.members && other in it.members }
    fun Ctx.contactJson(id: String, c: ContactRec) = mapOf("id" to id, "user" to userJson(userOf(id), me),
        "favorite" to c.favorite, "label" to c.label, "common_groups_count" to commonGroups(id).size)
    fun Ctx.recent() = chatsFor(me).filter { it.type == "private" }.mapNotNull { c ->
        val peer = peerOf(c, me.id) ?: return@mapNotNull null
        val contact = me.contacts[peer]
        mapOf("user" to userJson(userOf(peer), me), "is_contact" to (contact != null), "favorite" to (contact?.favorite == true),
            "label" to contact?.label.orEmpty(), "common_groups_count" to commonGroups(peer).size,
            "last_interaction_at" to iso(c.msgs.lastOrNull()?.publishedAt ?: c.created), "chat_id" to c.id)
    }
    get("v1/contacts") { me.contacts.map { (id, c) -> contactJson(id, c) } }
    get("v1/contacts/recent") { recent() }
    get("v1/contacts/merged/list") {
        val r = recent()
        val inRecent = r.map { (it["user"] as Map<*, *>)["id"] }.toSet()
        r + me.contacts.filterKeys { it !in inRecent }.map { (id, c) ->
            mapOf("user" to userJson(userOf(id), me), "is_contact" to true, "favorite" to c.favorite, "label" to c.label,
                "common_groups_count" to commonGroups(id).size)
        }
    }
    get("v1/contacts/{}/status") {
        val other = userOf(this[0]); val c = me.contacts[other.id]
        mapOf("is_contact" to (c != null), "favorite" to (c?.favorite == true), "label" to c?.label.orEmpty(),
            "common_groups" to commonGroups(other.id).map { mapOf("id" to it.id, "name" to it.title, "avatar_url" to it.avatarUrl) },
            "restricted" to (other.blocked.containsKey(me.id) || me.blocked.containsKey(other.id)))
    }
    get("v1/contacts/{}/common-groups") { commonGroups(userOf(this[0]).id).map { mapOf("id" to it.id, "name" to it.title, "avatar_url" to it.avatarUrl) } }
    post("v1/contacts/sync-phonebook") {
        val items = body.getAsJsonArray("contacts")?.map { it.asJsonObject }.orEmpty().filter { users.containsKey(it.str("user_id")) && it.str("user_id") != me.id }
        items.forEach { me.contacts.getOrPut(it.str("user_id")!!) { ContactRec(false, "") }.label = it.str("label").orEmpty() }
        mapOf("ok" to true, "synced" to items.size)
    }
    post("v1/contacts/{}") {
        val other = userOf(this[0])
        if (other.id == me.id) fail(422, "Нельзя добавить себя в контакты")
        val c = me.contacts.getOrPut(other.id) { ContactRec(false, "") }
        body.bool("favorite")?.let { c.favorite = it }; str("label")?.let { c.label = it.trim() }
        contactJson(other.id, c)
    }
    patch("v1/contacts/{}") {
        val c = me.contacts[this[0]] ?: fail(404, "Контакт не найден")
        body.bool("favorite")?.let { c.favorite = it }; str("label")?.let { c.label = it.trim() }
        contactJson(this[0], c)
    }
    delete("v1/contacts/{}") { mapOf("ok" to true, "deleted" to (me.contacts.remove(this[0]) != null)) }

    get("v1/mobile-push/status") { mapOf("transport" to "fcm", "enabled" to true, "project_id" to "bralebex-stand-in") }
    post("v1/mobile-push/register") {
        val t = str("token")?.takeIf { it.isNotBlank() } ?: fail(422, "Не передан токен устройства")
        pushTokens[t] = me.id to session?.id
        // The returned id is not stored anywhere. It is "push-" plus the first 12 characters of
        // the SHA-256 result for the token, so the same token always gets the same id. This
        // handler sends nothing to FCM and only records the token in pushTokens.
        mapOf("ok" to true, "id" to "push-" + sha256(t.toByteArray()).take(12), "transport" to "fcm", "enabled" to true)
    }
    delete("v1/mobile-push/register") {
        val t = str("token")
        mapOf("ok" to true, "removed" to (pushTokens[t]?.first == me.id && pushTokens.remove(t) != null))
    }

    get("v1/app/android/latest", public = true) {
        val current = q("current_version_code")?.toIntOrNull() ?: 0
        // If no release in the channel is above current_version_code (0 when missing), the answer
        // echoes the client's own version with an empty download_url, so the app sees no update.
        releases.filter { it["channel"] == (q("channel") ?: "stable") }.maxByOrNull { it["version_code"] as Int }
            ?.takeIf { it["version_code"] as Int > current }?.minus("channel")
            ?: mapOf("version_code" to current, "version_name" to "", "download_url" to "", "size" to 0L, "mandatory" to false)
    }
}
