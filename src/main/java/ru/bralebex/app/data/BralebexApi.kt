/*
 * Declares, as Retrofit annotations, the backend HTTP endpoints for app updates, registration and
 * login, sessions, profile and privacy, contacts, chats, messages, drafts, reactions, uploads,
 * pins, groups, scheduled messages, push registration and calls. Each method is a suspend
 * function. Retrofit performs the request when the function is called and returns the converted
 * body, or throws for a non-2xx status. The one exception is messages, which returns the raw
 * Response instead. Relative paths resolve against the base URL configured on the Retrofit
 * instance. Methods whose annotation holds a full absolute URL ignore that base. Many endpoints
 * answer with loosely typed maps that callers read by key.
 */
package ru.bralebex.app.data

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import ru.bralebex.app.model.AndroidUpdateInfo
import ru.bralebex.app.model.ArchiveState
import ru.bralebex.app.model.Attachment
import ru.bralebex.app.model.BlockStatus
import ru.bralebex.app.model.BlockedUserEntry
import ru.bralebex.app.model.CaptchaResponse
import ru.bralebex.app.model.Chat
import ru.bralebex.app.model.ChatPin
import ru.bralebex.app.model.ChatPinState
import ru.bralebex.app.model.CommonGroup
import ru.bralebex.app.model.Contact
import ru.bralebex.app.model.ContactMutationRequest
import ru.bralebex.app.model.ContactStatus
import ru.bralebex.app.model.CreateGroupRequest
import ru.bralebex.app.model.CreatePrivateChatRequest
import ru.bralebex.app.model.CreatePrivateChatResponse
import ru.bralebex.app.model.DownloadTicket
import ru.bralebex.app.model.Draft
import ru.bralebex.app.model.DraftUpdateRequest
import ru.bralebex.app.model.EditMessageRequest
import ru.bralebex.app.model.GlobalSearchResponse
import ru.bralebex.app.model.GroupBan
import ru.bralebex.app.model.GroupBanRequest
import ru.bralebex.app.model.GroupInfo
import ru.bralebex.app.model.GroupInvite
import ru.bralebex.app.model.GroupMember
import ru.bralebex.app.model.GroupModerationLog
import ru.bralebex.app.model.LinkPreview
import ru.bralebex.app.model.LinkPreviewRequest
import ru.bralebex.app.model.LoginRequest
import ru.bralebex.app.model.LoginResponse
import ru.bralebex.app.model.Message
import ru.bralebex.app.model.MessageAroundResponse
import ru.bralebex.app.model.MessageReactionRow
import ru.bralebex.app.model.MobilePushRegisterRequest
import ru.bralebex.app.model.MobilePushRegisterResponse
import ru.bralebex.app.model.MobilePushStatus
import ru.bralebex.app.model.NotificationState
import ru.bralebex.app.model.PhoneChangeRequest
import ru.bralebex.app.model.PhoneChangeRequestResponse
import ru.bralebex.app.model.PhoneChangeVerifyRequest
import ru.bralebex.app.model.PhoneChangeVerifyResponse
import ru.bralebex.app.model.PhonebookSyncRequest
import ru.bralebex.app.model.PhonebookSyncResponse
import ru.bralebex.app.model.PinMessageRequest
import ru.bralebex.app.model.PrivacySettings
import ru.bralebex.app.model.ProfileUpdateRequest
import ru.bralebex.app.model.PublicGroupCard
import ru.bralebex.app.model.RecentContact
import ru.bralebex.app.model.RefreshRequest
import ru.bralebex.app.model.RegisterCompleteRequest
import ru.bralebex.app.model.RegisterRequest
import ru.bralebex.app.model.RegisterRequestResponse
import ru.bralebex.app.model.RegisterVerifyRequest
import ru.bralebex.app.model.RegisterVerifyResponse
import ru.bralebex.app.model.ResumableUploadInitRequest
import ru.bralebex.app.model.ResumableUploadState
import ru.bralebex.app.model.SendMessageRequest
import ru.bralebex.app.model.SmsLoginRequest
import ru.bralebex.app.model.SmsLoginRequestResponse
import ru.bralebex.app.model.SmsLoginVerifyRequest
import ru.bralebex.app.model.StreamTicket
import ru.bralebex.app.model.TurnCredentialsResponse
import ru.bralebex.app.model.User
import ru.bralebex.app.model.UserSession

/**
 * Retrofit turns each annotated method into a request when the interface is obtained through
 * Retrofit.create. Default argument values apply only to Kotlin callers. Retrofit sees whatever
 * values are actually passed.
 */
interface BralebexApi {
    /**
     * Both arguments become query parameters. For example, a version code of 42 adds
     * current_version_code=42 to the query string next to the channel value.
     */
    @GET("app/android/latest")
    suspend fun latestAndroidUpdate(
        @Query("channel") channel: String,
        @Query("current_version_code") currentVersionCode: Int
    ): AndroidUpdateInfo

    /**
     * Registration uses three calls, requestRegistration, verifyRegistration and
     * completeRegistration, each with its own request and response types. Only the last one
     * returns a LoginResponse.
     */
    @POST("auth/register/request")
    suspend fun requestRegistration(@Body body: RegisterRequest): RegisterRequestResponse

    @POST("auth/register/verify")
    suspend fun verifyRegistration(@Body body: RegisterVerifyRequest): RegisterVerifyResponse

    @POST("auth/register/complete")
    suspend fun completeRegistration(@Body body: RegisterCompleteRequest): LoginResponse

    /**
     * Posts with no body at all. Everything the caller needs comes back in the CaptchaResponse.
     */
    @POST("auth/captcha")
    suspend fun captcha(): CaptchaResponse

    /**
     * login, completeRegistration, verifySmsLogin and refresh all return LoginResponse, so callers
     * can handle their results through one shared path.
     */
    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): LoginResponse

    @POST("auth/login/sms/request")
    suspend fun requestSmsLogin(@Body body: SmsLoginRequest): SmsLoginRequestResponse

    @POST("auth/login/sms/verify")
    suspend fun verifySmsLogin(@Body body: SmsLoginVerifyRequest): LoginResponse

    @POST("auth/refresh")
    suspend fun refresh(@Body body: RefreshRequest): LoginResponse

    @GET("auth/sessions")
    suspend fun activeSessions(): List<UserSession>

    /**
     * Path values are URL-encoded by Retrofit, so a session id containing reserved characters
     * still forms a single path segment.
     */
    @DELETE("auth/sessions/{id}")
    suspend fun terminateSession(@Path("id") id: String): Map<String, @JvmSuppressWildcards Any?>

    /**
     * The empty-map default means a Kotlin caller can omit the body while the POST still sends one
     * through the converter.
     */
    @POST("auth/sessions/terminate-others")
    suspend fun terminateOtherSessions(@Body body: Map<String, String> = emptyMap()): Map<String, @JvmSuppressWildcards Any?>

    @POST("auth/logout")
    suspend fun logout(): Map<String, @JvmSuppressWildcards Any?>

    /**
     * me and profile both decode into User. The first reads the current account and the second
     * reads any account by id.
     */
    @GET("profile/me")
    suspend fun me(): User

    @GET("profile/{id}")
    suspend fun profile(@Path("id") id: String): User

    @GET("users/public/{username}")
    suspend fun publicUser(@Path("username") username: String): User

    @GET("users/search")
    suspend fun searchUsers(@Query("q") query: String): List<User>

    @PATCH("profile/me")
    suspend fun updateProfile(@Body body: ProfileUpdateRequest): User

    @POST("profile/phone/request")
    suspend fun requestPhoneChange(@Body body: PhoneChangeRequest): PhoneChangeRequestResponse

    @POST("profile/phone/verify")
    suspend fun verifyPhoneChange(@Body body: PhoneChangeVerifyRequest): PhoneChangeVerifyResponse

    @POST("profile/avatar")
    @Multipart
    suspend fun uploadProfileAvatar(@Part file: MultipartBody.Part): Map<String, String>

    @GET("privacy")
    suspend fun privacySettings(): PrivacySettings

    /**
     * The body is a map of string values only, so any setting sent through here must be expressed
     * as a string.
     */
    @PATCH("privacy")
    suspend fun updatePrivacy(@Body body: Map<String, String>): PrivacySettings

    @GET("privacy/blocked")
    suspend fun blockedUsers(): List<BlockedUserEntry>

    /**
     * The same privacy/blocked/{userId} path is read with GET, set with POST and cleared with
     * DELETE. All three return BlockStatus, so the caller can refresh its state from any of the
     * replies.
     */
    @GET("privacy/blocked/{userId}")
    suspend fun blockedStatus(@Path("userId") userId: String): BlockStatus

    @POST("privacy/blocked/{userId}")
    suspend fun blockUser(@Path("userId") userId: String): BlockStatus

    @DELETE("privacy/blocked/{userId}")
    suspend fun unblockUser(@Path("userId") userId: String): BlockStatus

    @POST("contacts/sync-phonebook")
    suspend fun syncPhonebookContacts(@Body body: PhonebookSyncRequest): PhonebookSyncResponse

    @GET("contacts")
    suspend fun contacts(): List<Contact>

    @GET("contacts/recent")
    suspend fun recentContacts(): List<RecentContact>

    /**
     * Decodes into the same RecentContact type as recentContacts, so both lists can share one
     * rendering path.
     */
    @GET("contacts/merged/list")
    suspend fun mergedContacts(): List<RecentContact>

    @GET("contacts/{userId}/status")
    suspend fun contactStatus(@Path("userId") userId: String): ContactStatus

    @GET("contacts/{userId}/common-groups")
    suspend fun commonGroups(@Path("userId") userId: String): List<CommonGroup>

    /**
     * ContactMutationRequest() is built with its own defaults, which lets addContact(userId) be
     * called without a body argument.
     */
    @POST("contacts/{userId}")
    suspend fun addContact(
        @Path("userId") userId: String,
        @Body body: ContactMutationRequest = ContactMutationRequest()
    ): Contact

    @PATCH("contacts/{userId}")
    suspend fun updateContact(@Path("userId") userId: String, @Body body: ContactMutationRequest): Contact

    /**
     * The reply is decoded as a map of Booleans, so a non-boolean value in that object fails
     * conversion.
     */
    @DELETE("contacts/{userId}")
    suspend fun deleteContact(@Path("userId") userId: String): Map<String, Boolean>

    @GET("chats")
    suspend fun chats(): List<Chat>

    @POST("chats/private")
    suspend fun createPrivateChat(@Body body: CreatePrivateChatRequest): CreatePrivateChatResponse

    /**
     * Shares the messages/ prefix with the message list GET, but uses DELETE and takes a message
     * id, not a chat id.
     */
    @DELETE("messages/{id}")
    suspend fun delete(@Path("id") id: String): Map<String, @JvmSuppressWildcards Any?>

    /**
     * The reaction value goes into the path and is URL-encoded, so non-ASCII reactions are
     * percent-encoded in the request.
     */
    @DELETE("reactions/{messageId}/{reaction}")
    suspend fun removeReaction(
        @Path("messageId") messageId: String,
        @Path("reaction") reaction: String
    ): Map<String, @JvmSuppressWildcards Any?>

    @HTTP(method = "DELETE", path = "mobile-push/register", hasBody = true)
    suspend fun unregisterMobilePush(@Body body: Map<String, String>): Map<String, @JvmSuppressWildcards Any?>

    @POST("messages")
    suspend fun send(@Body body: SendMessageRequest): Message

    @PATCH("messages/{id}")
    suspend fun edit(@Path("id") id: String, @Body body: EditMessageRequest): Message

    @GET("drafts/{chatId}")
    suspend fun draft(@Path("chatId") chatId: String): Draft

    @PUT("drafts/{chatId}")
    suspend fun saveDraft(@Path("chatId") chatId: String, @Body body: DraftUpdateRequest): Draft

    @DELETE("drafts/{chatId}")
    suspend fun deleteDraft(@Path("chatId") chatId: String): Map<String, @JvmSuppressWildcards Any?>

    /**
     * An empty-map default lets callers mark a chat read without extra fields. The body is still
     * sent with the PUT.
     */
    @PUT("read/{chatId}")
    suspend fun markRead(
        @Path("chatId") chatId: String,
        @Body body: Map<String, String> = emptyMap()
    ): Map<String, @JvmSuppressWildcards Any?>

    /**
     * Reactions are set with PUT and a map body, read as a list of rows, and removed with a DELETE
     * that names the reaction in the path instead of the body.
     */
    @PUT("reactions/{messageId}")
    suspend fun setReaction(
        @Path("messageId") messageId: String,
        @Body body: Map<String, String>
    ): MessageReactionRow

    @GET("reactions/{messageId}")
    suspend fun messageReactions(@Path("messageId") messageId: String): List<MessageReactionRow>

    /**
     * Sends a whole file in a single multipart request. The resumable methods below split the
     * transfer across several calls.
     */
    @POST("uploads")
    @Multipart
    suspend fun upload(@Part file: MultipartBody.Part): Attachment

    /**
     * The ResumableUploadState returned here identifies the upload that the status and chunk calls
     * address by id in their path.
     */
    @POST("uploads/resumable")
    suspend fun beginResumableUpload(@Body body: ResumableUploadInitRequest): ResumableUploadState

    @GET("uploads/resumable/{id}")
    suspend fun resumableUploadStatus(@Path("id") id: String): ResumableUploadState

    /**
     * The Long offset is written as the Upload-Offset header text. The RequestBody is sent as-is
     * without going through the JSON converter. Each chunk call returns a fresh
     * ResumableUploadState.
     */
    @PUT("uploads/resumable/{id}")
    suspend fun uploadResumableChunk(
        @Path("id") id: String,
        @Header("Upload-Offset") offset: Long,
        @Body body: RequestBody
    ): ResumableUploadState

    /**
     * Both ticket requests are POSTs with no body, keyed by the upload id.
     */
    @POST("uploads/{id}/download-ticket")
    suspend fun downloadTicket(@Path("id") id: String): DownloadTicket

    @POST("uploads/{id}/stream-ticket")
    suspend fun streamTicket(@Path("id") id: String): StreamTicket

    /**
     * Returns Response rather than a bare list, so callers can inspect the status code and
     * headers, and a non-2xx reply does not throw. A null before is omitted from the query. A
     * default call therefore sends only limit=20.
     */
    @GET("messages/{chatId}")
    suspend fun messages(
        @Path("chatId") chatId: String,
        @Query("limit") limit: Int = 20,
        @Query("before") before: String? = null
    ): Response<List<Message>>

    /**
     * side defaults to 30 and is sent as a query parameter next to the two path ids.
     */
    @GET("messages/{chatId}/around/{messageId}")
    suspend fun messageAround(
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String,
        @Query("side") side: Int = 30
    ): MessageAroundResponse

    /**
     * Null date bounds are dropped from the query, while limit and offset are always sent, 100 and
     * 0 by default. The reply shares GlobalSearchResponse with searchMessages.
     */
    @GET("messages/{chatId}/search")
    suspend fun searchMessagesInChat(
        @Path("chatId") chatId: String,
        @Query("q") query: String = "",
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
        @Query("limit") limit: Int = 100,
        @Query("offset") offset: Int = 0
    ): GlobalSearchResponse

    @GET("messages/search/global")
    suspend fun searchMessages(
        @Query("q") query: String,
        @Query("limit") limit: Int = 30,
        @Query("offset") offset: Int = 0
    ): GlobalSearchResponse

    /**
     * These pins/{chatId} endpoints use ChatPin objects. The feature endpoints near the end pin by
     * message id and return Message instead.
     */
    @GET("pins/{chatId}")
    suspend fun pins(@Path("chatId") chatId: String): List<ChatPin>

    @POST("pins/{chatId}")
    suspend fun pin(@Path("chatId") chatId: String, @Body body: PinMessageRequest): ChatPin

    @DELETE("pins/{chatId}/{messageId}")
    suspend fun unpin(
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String
    ): Map<String, @JvmSuppressWildcards Any?>

    /**
     * Group creation posts to chats and returns a Chat. Later group management goes through the
     * groups/{id} paths.
     */
    @POST("chats")
    suspend fun createGroup(@Body body: CreateGroupRequest): Chat

    @GET("groups/{id}")
    suspend fun groupInfo(@Path("id") id: String): GroupInfo

    @PATCH("groups/{id}")
    suspend fun updateGroup(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): GroupInfo

    @DELETE("groups/{id}")
    suspend fun deleteGroup(@Path("id") id: String): Map<String, @JvmSuppressWildcards Any?>

    @GET("groups/{id}/members")
    suspend fun groupMembers(@Path("id") id: String): List<GroupMember>

    @POST("groups/{id}/members")
    suspend fun addGroupMember(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Map<String, @JvmSuppressWildcards Any?>

    @POST("groups/{id}/leave")
    suspend fun leaveGroup(@Path("id") id: String): Map<String, @JvmSuppressWildcards Any?>

    /**
     * The role and permission updates share the member path and both return the updated
     * GroupMember. The role takes string values, while the permissions take Boolean flags.
     */
    @PATCH("groups/{id}/members/{userId}")
    suspend fun updateGroupMemberRole(
        @Path("id") id: String,
        @Path("userId") userId: String,
        @Body body: Map<String, String>
    ): GroupMember

    @PATCH("groups/{id}/members/{userId}/permissions")
    suspend fun updateGroupMemberPermissions(
        @Path("id") id: String,
        @Path("userId") userId: String,
        @Body body: Map<String, Boolean>
    ): GroupMember

    @DELETE("groups/{id}/members/{userId}")
    suspend fun removeGroupMember(
        @Path("id") id: String,
        @Path("userId") userId: String
    ): Map<String, @JvmSuppressWildcards Any?>

    @GET("groups/{id}/bans")
    suspend fun groupBans(@Path("id") id: String): List<GroupBan>

    /**
     * Banning posts a typed GroupBanRequest to the member path. Unbanning deletes under the
     * separate bans/{userId} path.
     */
    @POST("groups/{id}/members/{userId}/ban")
    suspend fun banGroupMember(
        @Path("id") id: String,
        @Path("userId") userId: String,
        @Body body: GroupBanRequest
    ): Map<String, @JvmSuppressWildcards Any?>

    @DELETE("groups/{id}/bans/{userId}")
    suspend fun unbanGroupMember(
        @Path("id") id: String,
        @Path("userId") userId: String
    ): Map<String, @JvmSuppressWildcards Any?>

    @GET("groups/{id}/invites")
    suspend fun groupInvites(@Path("id") id: String): List<GroupInvite>

    @POST("groups/{id}/invites")
    suspend fun createGroupInvite(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): GroupInvite

    @DELETE("groups/{id}/invites/{inviteId}")
    suspend fun revokeGroupInvite(
        @Path("id") id: String,
        @Path("inviteId") inviteId: String
    ): Map<String, @JvmSuppressWildcards Any?>

    /**
     * A group card can be fetched by invite token or by public slug. The matching join calls
     * appear at the end under the absolute feature URLs.
     */
    @GET("groups/invite/{token}")
    suspend fun inviteGroup(@Path("token") token: String): PublicGroupCard

    @GET("groups/public/{slug}")
    suspend fun publicGroup(@Path("slug") slug: String): PublicGroupCard

    @GET("groups/{id}/moderation-log")
    suspend fun groupModerationLog(@Path("id") id: String): List<GroupModerationLog>

    /**
     * Scheduled messages are listed per chat but cancelled by the scheduled message id.
     */
    @GET("rich/scheduled/{chatId}")
    suspend fun scheduledMessages(@Path("chatId") chatId: String): List<Message>

    @DELETE("rich/scheduled/{id}")
    suspend fun cancelScheduledMessage(@Path("id") id: String): Map<String, @JvmSuppressWildcards Any?>

    @GET("mobile-push/status")
    suspend fun mobilePushStatus(): MobilePushStatus

    @POST("mobile-push/register")
    suspend fun registerMobilePush(@Body body: MobilePushRegisterRequest): MobilePushRegisterResponse

    /**
     * A full URL in the annotation makes Retrofit ignore the base URL for this call. The same
     * holds for every method below that uses the absolute feature host.
     */
    @PATCH("https://api.chatservice.example/api/features/chats/{id}/notifications")
    suspend fun setChatNotifications(@Path("id") id: String, @Body body: Map<String, String?>): NotificationState

    @PATCH("https://api.chatservice.example/api/features/chats/{id}/archive")
    suspend fun setChatArchived(@Path("id") id: String, @Body body: Map<String, Boolean>): ArchiveState

    /**
     * A POST with no body that returns the resulting ChatPinState. The caller learns the new pin
     * state from the reply, not from an argument.
     */
    @POST("https://api.chatservice.example/api/features/chats/{id}/pin")
    suspend fun toggleChatPin(@Path("id") id: String): ChatPinState

    @POST("https://api.chatservice.example/api/features/chats/{id}/unread")
    suspend fun markChatUnread(@Path("id") id: String): Map<String, @JvmSuppressWildcards Any?>

    @DELETE("https://api.chatservice.example/api/features/chats/{id}/history")
    suspend fun clearPrivateChatHistory(@Path("id") id: String): Map<String, @JvmSuppressWildcards Any?>

    @DELETE("https://api.chatservice.example/api/features/chats/{id}/private")
    suspend fun deletePrivateChat(@Path("id") id: String): Map<String, @JvmSuppressWildcards Any?>

    @POST("https://api.chatservice.example/api/link-preview")
    suspend fun linkPreview(@Body body: LinkPreviewRequest): LinkPreview

    /**
     * The call details travel as a free-form map, and the server answers with a Message.
     */
    @POST("https://api.chatservice.example/api/features/calls")
    suspend fun logCall(@Body body: Map<String, @JvmSuppressWildcards Any?>): Message

    /**
     * Pinning by message id returns the Message. Unpinning one message and clearing all pins in a
     * chat return loosely typed maps instead.
     */
    @POST("https://api.chatservice.example/api/features/messages/{id}/pin")
    suspend fun pinMessageFeature(@Path("id") id: String): Message

    @DELETE("https://api.chatservice.example/api/features/messages/{id}/pin")
    suspend fun unpinMessageFeature(@Path("id") id: String): Map<String, @JvmSuppressWildcards Any?>

    @DELETE("https://api.chatservice.example/api/features/chats/{id}/pins")
    suspend fun unpinAllMessages(@Path("id") id: String): Map<String, @JvmSuppressWildcards Any?>

    /**
     * Pinned messages come back as full Message objects, unlike the ChatPin list from pins.
     */
    @GET("https://api.chatservice.example/api/features/chats/{id}/pins")
    suspend fun pinnedMessages(@Path("id") id: String): List<Message>

    /**
     * Takes no arguments and decodes the reply into TurnCredentialsResponse.
     */
    @GET("https://api.chatservice.example/api/features/turn-credentials")
    suspend fun turnCredentials(): TurnCredentialsResponse

    @POST("https://api.chatservice.example/api/features/groups/invite/{token}/join")
    suspend fun joinInviteGroup(@Path("token") token: String): Map<String, @JvmSuppressWildcards Any?>

    /**
     * Both join calls are POSTs with no body. The token or slug is URL-encoded into the path.
     */
    @POST("https://api.chatservice.example/api/features/groups/public/{slug}/join")
    suspend fun joinPublicGroup(@Path("slug") slug: String): Map<String, @JvmSuppressWildcards Any?>
}
