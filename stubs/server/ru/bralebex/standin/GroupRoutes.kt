// Stand-in chat server (the real one can't be had here) for the app's tests and start: groups — creation, settings,
// members, roles and permissions, bans, invites (https://chat.example/join/<token>), public slugs, leaving, the
// moderation log and joining by invite or slug.
package ru.bralebex.standin

internal fun Routes.groupRoutes(s: State) = with(s) {
    val managers = setOf("owner", "admin")
    fun Ctx.group(id: String = this[0]): Pair<ChatRec, MemberRec> = memberChat(id, me).also { if (it.first.type != "group") fail(404, "Группа не найдена") }
    fun Ctx.need(c: ChatRec, m: MemberRec, perm: String) { if (perms(c, m)[perm] != true) fail(403, "Недостаточно прав") }
    fun Ctx.log(c: ChatRec, action: String, target: String? = null, meta: Map<String, Any?> = emptyMap()) {
        c.log += mapOf("id" to id("log"), "action" to action, "actor_id" to user?.id, "target_user_id" to target, "metadata" to meta, "createdAt" to iso(now()))
    }
    fun activeInvite(i: InviteRec) = i.revokedAt == null && (i.expires ?: Long.MAX_VALUE) > ms() && (i.maxUses ?: Int.MAX_VALUE) > i.uses
    fun banned(c: ChatRec, uid: String) = c.bans[uid]?.let { (it.expires ?: Long.MAX_VALUE) > ms() } == true
    fun Ctx.info(c: ChatRec): Map<String, Any?> {
        val m = c.members.getValue(me.id)
        return mapOf("id" to c.id, "type" to "group", "name" to c.title, "description" to c.description, "avatar_url" to c.avatarUrl,
            "public_slug" to c.slug, "invite_token" to c.invites.lastOrNull { activeInvite(it) }?.token,
            "privacy" to if (c.slug != null) "public" else "private", "history_visibility" to c.historyVisibility,
            "my_role" to m.role, "my_permissions" to perms(c, m), "group_permissions" to c.groupPerms)
    }
    fun Ctx.memberJson(c: ChatRec, m: MemberRec) = userJson(userOf(m.userId), me) + mapOf("role" to m.role, "permissions" to perms(c, m))
    fun card(c: ChatRec) = mapOf("id" to c.id, "type" to "group", "name" to c.title, "description" to c.description,
        "avatar_url" to c.avatarUrl, "public_slug" to c.slug, "members_count" to c.members.size, "privacy" to if (c.slug != null) "public" else "private",
        "history_visibility" to c.historyVisibility, "join_requires_approval" to false, "invite_requires_approval" to false)
    fun inviteJson(i: InviteRec) = mapOf("id" to i.id, "token" to i.token, "url" to "https://chat.example/join/${i.token}", "expires_at" to iso(i.expires),
        "usage_limit" to i.maxUses, "usage_count" to i.uses, "requires_approval" to false, "revoked_at" to iso(i.revokedAt))
    fun byInvite(token: String) = chats.values.firstNotNullOfOrNull { c -> c.invites.firstOrNull { it.token == token && activeInvite(it) }?.let { c to it } }
        ?: fail(404, "Приглашение недействительно или истекло")
    fun bySlug(slug: String) = chats.values.firstOrNull { it.type == "group" && it.slug.equals(slug, true) } ?: fail(404, "Группа не найдена")
    fun Ctx.addMember(c: ChatRec, uid: String, action: String) {
        val mem = MemberRec(uid, "member", now())
        mem.lastReadAt = c.msgs.lastOrNull()?.publishedAt
        if (c.historyVisibility == "joined") mem.hiddenUpTo = seq
        c.members[uid] = mem
        log(c, action, uid)
        emitChat(c)
    }
    fun Ctx.join(c: ChatRec): Map<String, Any?> {
        if (banned(c, me.id)) fail(403, "Вы заблокированы в этой группе")
        val joined = me.id !in c.members
        if (joined) addMember(c, me.id, "join")
        return mapOf("ok" to true, "joined" to joined, "chat_id" to c.id, "chat" to chatJson(c, me))
    }
    fun Ctx.removeMember(c: ChatRec, uid: String, action: String, meta: Map<String, Any?> = emptyMap()) {
        c.members.remove(uid)
        log(c, action, uid, meta)
        emitChat(c, c.members.keys + uid)
    }
    fun Ctx.target(c: ChatRec, manager: MemberRec): MemberRec {
        val t = c.members[this[1]] ?: fail(404, "Участник не найден")
        val allowed = when (manager.role) { "owner" -> t.role != "owner"; "admin" -> t.role in setOf("moderator", "member"); "moderator" -> t.role == "member"; else -> false }
        if (!allowed || t.userId == me.id) fail(403, "Недостаточно прав")
        return t
    }

    post("v1/chats") {
        val title = str("title")?.trim()?.takeIf { it.isNotEmpty() } ?: fail(422, "Введите название группы")
        val c = newChat("group", title, me.id to "owner")
        log(c, "create")
        emitChat(c)
        chatJson(c, me)
    }
    get("v1/groups/{}") { info(group().first) }
    patch("v1/groups/{}") {
        val (c, m) = group(); need(c, m, "change_info")
        (str("name") ?: str("title"))?.trim()?.let { c.title = it.ifEmpty { fail(422, "Введите название группы") } }
        if (body.has("description")) c.description = str("description")
        if (body.has("avatar_url")) c.avatarUrl = str("avatar_url")
        if (body.has("public_slug")) c.slug = str("public_slug")?.trim()?.ifEmpty { null }?.also { slug ->
            if (!Regex("[A-Za-z0-9_]{3,32}").matches(slug)) fail(422, "Адрес группы: латинские буквы, цифры и _, от 3 символов")
            if (chats.values.any { it !== c && it.slug.equals(slug, true) }) fail(409, "Этот адрес уже занят")
        }
        if (str("privacy") == "private") c.slug = null
        str("history_visibility")?.let { c.historyVisibility = if (it == "joined") "joined" else "all" }
        (body.getAsJsonObject("group_permissions") ?: body.getAsJsonObject("permissions"))?.entrySet()?.forEach { (k, v) -> if (k in PERMS) c.groupPerms[k] = v.asBoolean }
        log(c, "update", null, body.keySet().associateWith { str(it) })
        emitChat(c)
        info(c)
    }
    delete("v1/groups/{}") {
        val (c, m) = group()
        if (m.role != "owner") fail(403, "Удалить группу может только владелец")
        chats.remove(c.id)
        emitChat(c)
    }
    get("v1/groups/{}/members") { val c = group().first; c.members.values.map { memberJson(c, it) } }
    post("v1/groups/{}/members") {
        val (c, m) = group(); need(c, m, "add_members")
        val ids = (body.getAsJsonArray("user_ids")?.map { it.asString } ?: listOfNotNull(str("user_id"))).ifEmpty { fail(422, "Не указан пользователь") }
        val added = ids.map(::userOf).filter { it.id !in c.members }.onEach { u ->
            if (banned(c, u.id)) fail(403, "Пользователь заблокирован в этой группе")
            if (!sees(u, me, "group_invites")) fail(403, "Пользователь запретил приглашать себя в группы")
        }.onEach { addMember(c, it.id, "add_member") }
        mapOf("ok" to true, "added" to added.map { it.id })
    }
    post("v1/groups/{}/leave") {
        val (c, m) = group()
        c.members.remove(me.id)
        if (m.role == "owner") c.members.values.sortedBy { if (it.role == "admin") 0 else 1 }.firstOrNull()?.role = "owner"
        if (c.members.isEmpty()) chats.remove(c.id)
        log(c, "leave", me.id)
        emitChat(c, c.members.keys + me.id)
    }
    patch("v1/groups/{}/members/{}") {
        val (c, m) = group(); val t = target(c, m)
        val role = str("role")?.takeIf { it in setOf("owner", "admin", "moderator", "member") } ?: fail(422, "Неизвестная роль")
        if (role == "owner" && m.role != "owner" || role == "admin" && m.role !in managers || m.role == "moderator") fail(403, "Недостаточно прав")
        if (role == "owner") m.role = "admin"
        t.role = role
        log(c, "role", t.userId, mapOf("role" to role))
        emitChat(c)
        memberJson(c, t)
    }
    patch("v1/groups/{}/members/{}/permissions") {
        val (c, m) = group(); val t = target(c, m)
        if (m.role !in managers) fail(403, "Недостаточно прав")
        body.entrySet().forEach { (k, v) -> if (k in PERMS) t.perms[k] = v.asBoolean }
        log(c, "permissions", t.userId, t.perms)
        memberJson(c, t)
    }
    delete("v1/groups/{}/members/{}") {
        val (c, m) = group(); val t = target(c, m)
        if (m.role !in managers) fail(403, "Недостаточно прав")
        removeMember(c, t.userId, "remove_member")
    }
    get("v1/groups/{}/bans") {
        val c = group().first
        c.bans.values.filter { banned(c, it.userId) }.map { b ->
            mapOf("id" to b.id, "user_id" to b.userId, "reason" to b.reason, "expires_at" to iso(b.expires),
                "user" to userJson(userOf(b.userId), me))
        }
    }
    post("v1/groups/{}/members/{}/ban") {
        val (c, m) = group(); need(c, m, "ban_members"); val t = target(c, m)
        val minutes = body.long("minutes") ?: 0
        c.bans[t.userId] = BanRec(id("ban"), t.userId, str("reason").orEmpty(), if (minutes > 0) ms() + minutes * 60_000 else null)
        removeMember(c, t.userId, "ban", mapOf("minutes" to minutes, "reason" to str("reason").orEmpty()))
    }
    delete("v1/groups/{}/bans/{}") {
        val (c, m) = group(); need(c, m, "ban_members")
        val removed = c.bans.remove(this[1]) != null
        if (removed) log(c, "unban", this[1])
        mapOf("ok" to true, "removed" to removed)
    }
    get("v1/groups/{}/invites") { val (c, m) = group(); need(c, m, "invite_users"); c.invites.map(::inviteJson) }
    post("v1/groups/{}/invites") {
        val (c, m) = group(); need(c, m, "invite_users")
        val i = InviteRec(id("inv"), token(12), body.long("expires_in_seconds")?.takeIf { it > 0 }?.let { ms() + it * 1000 },
            body.long("usage_limit")?.toInt()?.takeIf { it > 0 })
        c.invites += i
        log(c, "invite_create", null, mapOf("invite_id" to i.id))
        inviteJson(i)
    }
    delete("v1/groups/{}/invites/{}") {
        val (c, m) = group(); need(c, m, "invite_users")
        val i = c.invites.firstOrNull { it.id == this[1] } ?: fail(404, "Приглашение не найдено")
        i.revokedAt = i.revokedAt ?: now()
        log(c, "invite_revoke", null, mapOf("invite_id" to i.id))
    }
    get("v1/groups/{}/moderation-log") {
        val (c, m) = group()
        if (m.role !in managers + "moderator") fail(403, "Недостаточно прав")
        c.log.reversed()
    }
    get("v1/groups/invite/{}", public = true) { card(byInvite(this[0]).first) }
    get("v1/groups/public/{}", public = true) { card(bySlug(this[0])) }
    post("features/groups/invite/{}/join") {
        val (c, i) = byInvite(this[0])
        join(c).also { if (it["joined"] == true) i.uses++ }
    }
    post("features/groups/public/{}/join") { join(bySlug(this[0])) }
}
