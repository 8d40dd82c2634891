/*
 * Drives the real app under Robolectric through every way an attachment enters or leaves a chat:
 * gallery and file pickers, the camera, a share intent, voice recording, the viewer, downloads and
 * the media screen. Each test first gets users anna and boris, a private chat between them and one
 * seeded message, then signs in as anna and works the UI. Outcomes are checked from boris's side
 * by polling the server's message list and fetching attachment bytes through a download ticket.
 * Picked files come from the PickedFiles provider, whose static map is cleared in seed, so tests
 * must register files with offer before answering a picker.
 */
package ru.bralebex.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.media.MediaRecorder
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.compose.ui.geometry.Offset
import androidx.core.content.FileProvider
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.bralebex.app.data.BralebexAudioPlayer
import ru.bralebex.app.data.OfflineStore

class AttachmentTest : AppTest() {
    private lateinit var anna: String
    private lateinit var boris: String
    private lateinit var chat: String
    /**
     * A non-constant pattern, so a truncated, shifted or reordered upload fails assertArrayEquals;
     * for example index 40 holds 280 mod 251 = 29.
     */
    private val picture = ByteArray(3_000) { (it * 7 % 251).toByte() }
    /**
     * The shadow of this service records enqueued requests, which downloadRequests reads back.
     */
    private val downloads get() = context.getSystemService(DownloadManager::class.java)!!

    @Before
    fun seed() {
        anna = server.addUser("+79990001122", "secret-pass", "Анна", username = "anna")
        boris = server.addUser("+79990003344", "pass-boris", "Борис", username = "boris")
        // The seeded message gives openChat a text to wait for, proving the chat's history has
        // loaded.
        chat = server.openPrivateChat(boris, anna)
        server.sendMessage(boris, chat, "Привет от Бориса")
        // The map lives in a companion object and outlives a test, so files offered by an earlier
        // test are dropped here.
        PickedFiles.files.clear()
        // The authority "picked" is the one offer builds its content Uris with.
        Robolectric.setupContentProvider(PickedFiles::class.java, "picked")
        // FileProvider keeps its roots in a static cache: drop the previous test's data folder.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /**
     * ViewModelProvider on the running activity returns the instance the screens already use, not
     * a new one.
     */
    private fun vm() = onActivity { ViewModelProvider(it)[BralebexVm::class.java] }

    private fun openChat() {
        // The session must be stored before launch so the app starts signed in instead of on its
        // sign-in screen.
        storeSession(anna)
        launch()
        click("Борис")
        assertShown("Привет от Бориса")
    }

    /** The chat's messages as Boris's device reads them from the server, oldest first. */
    private fun serverMessages(): List<JsonObject> = server.call(boris, "GET", "v1/messages/$chat").asJsonArray.map { it.asJsonObject }

    private fun attachmentsOf(message: JsonObject) = message.getAsJsonArray("attachments").map { it.asJsonObject }

    /** Boris fetches an attachment's bytes as his app would: a download ticket, then its URL. */
    private fun bytesOf(attachmentId: String): ByteArray {
        // The ticket's url is a path, so the media base URL is put in front of it.
        val url = server.call(boris, "POST", "v1/uploads/$attachmentId/download-ticket").asJsonObject["url"].asString
        return fetch(BuildConfig.MEDIA_BASE_URL + url)
    }

    /**
     * A blocking call on the test thread; a response without a body fails on the non-null
     * assertion.
     */
    private fun fetch(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.bytes()

    private fun offer(name: String, mime: String, bytes: ByteArray): Uri {
        // The file name becomes the Uri's last path segment, which is the key PickedFiles looks
        // the entry up by.
        PickedFiles.files[name] = mime to bytes
        return Uri.parse("content://picked/$name")
    }

    /** The next activity the app started for a result, past permission requests. */
    private fun nextStartedForResult(): Intent {
        var next: Intent? = null
        // Each poll takes the next recorded intent off the shadow's queue, so permission requests
        // are consumed and skipped rather than returned.
        waitUntil {
            next = onActivity { shadowOf(it).nextStartedActivityForResult }?.intent
            next != null && next!!.action != "android.content.pm.action.REQUEST_PERMISSIONS"
        }
        return next!!
    }

    /** Plays the picker (or camera) app: answers the intent the app started. */
    private fun answerPicker(result: Intent?, started: Intent = nextStartedForResult()) {
        // The default for started is evaluated at call time, so the call itself waits for the app
        // to launch the picker or camera.
        onActivity { shadowOf(it).receiveResult(started, Activity.RESULT_OK, result) }
    }

    /**
     * The shadow offers lookup by id only, so ids 0 to 20 are probed and unknown ids give null; at
     * most 21 requests can be seen.
     */
    private fun downloadRequests() = (0L..20L).mapNotNull { shadowOf(downloads).getRequest(it) }.map { shadowOf(it) }

    @Test
    fun aPicturePickedWithACaptionIsSentAndBorisReceivesIt() {
        openChat()
        click(ATTACH)
        click("Фото или видео")
        answerPicker(Intent().setData(offer("cat.png", "image/png", picture)))
        assertShown("cat.png")
        type("Подпись", "Наш кот")
        click("Отправить")
        // Polling on the caption waits until the upload and the message have both reached the
        // server.
        waitUntil { serverMessages().last()["content"].asString == "Наш кот" }
        val sent = serverMessages().last()
        assertEquals("image", sent["type"].asString)
        val attachment = attachmentsOf(sent).single()
        assertEquals("cat.png", attachment["original_name"].asString)
        assertEquals("image/png", attachment["mime_type"].asString)
        assertArrayEquals(picture, bytesOf(attachment["id"].asString))
    }

    @Test
    fun aCameraPhotoGoesOutAtOnceWithTheCaption() {
        // Granted before launch, so the camera opens directly instead of going through a
        // permission request.
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        openChat()
        click(ATTACH)
        // The caption is typed first because a camera photo goes out with no further tap on a send
        // button.
        type("Подпись", "С камеры")
        click("Камера")
        val capture = nextStartedForResult()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        @Suppress("DEPRECATION") val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The test plays the camera: it writes the picture into the Uri the app supplied, then
        // answers with no data, since the photo already sits at that Uri.
        context.contentResolver.openOutputStream(output)!!.use { it.write(picture) }
        answerPicker(null, capture)
        waitUntil { serverMessages().last()["content"].asString == "С камеры" }
        val attachment = attachmentsOf(serverMessages().last()).single()
        assertTrue(attachment["original_name"].asString.endsWith(".jpg"))
        assertArrayEquals(picture, bytesOf(attachment["id"].asString))
    }

    @Test
    fun theRecipientOpensThePictureInTheViewerCopiesItAndSavesItToDownloads() {
        // The name holds ':' and '/' so the download test can check how a file name is made from
        // it.
        val id = server.upload(boris, "кот: 1/2.png", "image/png", picture)
        server.sendMessage(boris, chat, "Котик", listOf(id))
        openChat()
        click("кот: 1/2.png")
        waitUntil { compose.onAllNodesWithTag("attachmentViewer").fetchSemanticsNodes().isNotEmpty() }
        // Restricts matches to nodes inside the viewer's test tag.
        val inViewer = hasAnyAncestor(hasTestTag("attachmentViewer"))
        compose.onNode(inViewer and hasContentDescription("Копировать изображение")).performClick()
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        // Copying runs asynchronously, so the test waits until the clip carries a Uri.
        waitUntil { clipboard.primaryClip?.getItemAt(0)?.uri != null }
        val copied = clipboard.primaryClip!!.getItemAt(0).uri
        assertArrayEquals(picture, context.contentResolver.openInputStream(copied)!!.use { it.readBytes() })
        compose.onNode(inViewer and hasContentDescription(DOWNLOAD)).performClick()
        waitUntil { downloadRequests().isNotEmpty() }
        val request = downloadRequests().single()
        // The name loses the characters a file name can't hold.
        assertEquals("кот_ 1_2.png", request.title)
        // The file lands in the Download folder under the same cleaned name.
        assertTrue(request.destination.path!!.endsWith("Download/кот_ 1_2.png"))
        assertArrayEquals(picture, fetch(request.uri.toString()))
    }

    @Test
    fun aLargeFileGoesUpInChunksAndAfterARestartResumesFromTheServersOffset() {
        // 5 MiB plus 100 bytes, i.e. 5,242,980 bytes.
        val big = ByteArray(5 * 1024 * 1024 + 100) { (it % 253).toByte() }
        openChat()
        click(ATTACH)
        click("Файл")
        answerPicker(Intent().setData(offer("video-dump.bin", "application/octet-stream", big)))
        assertShown("video-dump.bin")
        click("Отправить")
        // Stop the app once the server holds part of the file.
        var uploadId: String? = null
        // Waits until the outbound queue holds an upload id and the server reports a non-zero
        // offset for it.
        waitUntil {
            uploadId = OfflineStore(context).pendingOutbound().singleOrNull()?.uploadId
            uploadId != null && server.call(anna, "GET", "v1/uploads/resumable/$uploadId").asJsonObject["offset"].asLong > 0
        }
        closeApp()
        val status = server.call(anna, "GET", "v1/uploads/resumable/$uploadId").asJsonObject
        // Confirms the app was stopped partway: the upload is incomplete and its offset lies below
        // the file size.
        assertTrue(!status["complete"].asBoolean && status["offset"].asLong < big.size)
        launch()
        // A longer timeout, since the relaunched app must finish the remaining bytes.
        waitUntil(30_000) { attachmentsOf(serverMessages().last()).isNotEmpty() }
        val attachment = attachmentsOf(serverMessages().last()).single()
        // The message carries the file of the upload begun before the restart.
        val finished = server.call(anna, "GET", "v1/uploads/resumable/$uploadId").asJsonObject
        assertTrue(finished["complete"].asBoolean)
        // The message's attachment is the one the resumed upload produced, so the app did not
        // start a fresh upload.
        assertEquals(finished["attachment"].asJsonObject["id"].asString, attachment["id"].asString)
        assertArrayEquals(big, bytesOf(attachment["id"].asString))
    }

    @Test
    fun aPickedFileWaitsWithTheDraftAcrossLeavingTheChatAndARelaunch() {
        openChat()
        click(ATTACH)
        click("Файл")
        answerPicker(Intent().setData(offer("notes.txt", "text/plain", "список дел".toByteArray())))
        assertShown("notes.txt")
        // Cancel closes the composer, back leaves the chat, and reopening it must show the picked
        // file still attached.
        click("Отмена")
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        click("Борис")
        click(ATTACH)
        assertShown("notes.txt")
        // A full relaunch checks the draft attachment is kept in storage, not only in memory.
        closeApp()
        launch()
        click("Борис")
        click(ATTACH)
        assertShown("notes.txt")
        click("Отправить")
        waitUntil { attachmentsOf(serverMessages().last()).isNotEmpty() }
        assertEquals("notes.txt", attachmentsOf(serverMessages().last()).single()["original_name"].asString)
        // Sending clears the chat's stored draft attachments.
        assertTrue(OfflineStore(context).loadDraftAttachments(chat).isEmpty())
    }

    @Test
    fun aShareFromAnotherAppIsSentToTheChatPickedFromTheList() {
        storeSession(anna)
        val shared = offer("photo.png", "image/png", picture)
        // A share intent with both a stream and text; the app asks for a target chat, which the
        // click on the contact supplies.
        launch(Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared).putExtra(Intent.EXTRA_TEXT, "Смотри"))
        click("Борис")
        waitUntil { serverMessages().last()["content"].asString == "Смотри" }
        val attachment = attachmentsOf(serverMessages().last()).single()
        assertEquals("photo.png", attachment["original_name"].asString)
        assertArrayEquals(picture, bytesOf(attachment["id"].asString))
    }

    /**
     * An absent folder counts as no files.
     */
    private fun voiceFiles() = File(context.cacheDir, "voice").listFiles().orEmpty().toList()

    /** Writes what the recorder would have written into the file it was given. */
    private fun recorderWrites(bytes: ByteArray) {
        waitUntil { vm().voiceRecording }
        // The recorder is a private field of the view model, read by reflection; its shadow only
        // remembers the output path.
        val recorder = BralebexVm::class.java.getDeclaredField("voiceRecorder").apply { isAccessible = true }.get(vm()) as MediaRecorder
        // The shadow recorder writes nothing, so the test fills the file the app will upload.
        File(shadowOf(recorder).outputPath).writeBytes(bytes)
    }

    @Test
    fun voiceMessagesHeldOrLockedAndPreviewedReachTheServer() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openChat()
        val held = ByteArray(2_000) { 1 }
        // Holding the button records; lifting the finger sends.
        compose.onNodeWithTag("voice").performTouchInput { down(center) }
        recorderWrites(held)
        compose.onNodeWithTag("voice").performTouchInput { up() }
        waitUntil { serverMessages().last()["type"].asString == "voice" }
        assertArrayEquals(held, bytesOf(attachmentsOf(serverMessages().last()).single()["id"].asString))

        val locked = ByteArray(3_000) { 2 }
        // Dragging up 400 pixels before lifting locks the recording, so it goes on until stopped
        // and then shows a preview.
        compose.onNodeWithTag("voice").performTouchInput { down(center); moveBy(Offset(0f, -400f)); up() }
        recorderWrites(locked)
        click("Остановить запись")
        assertShown("Прослушать")
        click(SEND_ICON)
        // Counting voice messages tells the second one apart from the first.
        waitUntil { serverMessages().count { it["type"].asString == "voice" } == 2 }
        val voice = attachmentsOf(serverMessages().last()).single()
        assertEquals("voice", voice["type"].asString)
        // The app names recordings "voice-" plus digits with the .m4a extension.
        assertTrue(voice["original_name"].asString.matches(Regex("voice-\\d+\\.m4a")))
        assertTrue(voice["mime_type"].asString.startsWith("audio/"))
        assertArrayEquals(locked, bytesOf(voice["id"].asString))
    }

    @Test
    fun aRecordingSlidToCancelOrADiscardedPreviewSendsNothing() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openChat()
        compose.onNodeWithTag("voice").performTouchInput { down(center) }
        recorderWrites(ByteArray(500))
        // Dragging left 400 pixels before lifting cancels the held recording.
        compose.onNodeWithTag("voice").performTouchInput { moveBy(Offset(-400f, 0f)); up() }
        // Cancelling must also delete the recorded file from the cache folder.
        waitUntil { !vm().voiceRecording && voiceFiles().isEmpty() }

        compose.onNodeWithTag("voice").performTouchInput { down(center); moveBy(Offset(0f, -400f)); up() }
        recorderWrites(ByteArray(500))
        click("Остановить запись")
        click(CANCEL_RECORDING)
        // Discarding the preview clears it and deletes its file as well.
        waitUntil { vm().voicePreview == null && voiceFiles().isEmpty() }
        compose.onNodeWithTag("voice").assertIsDisplayed()
        // Only the message seeded by seed remains on the server.
        assertEquals(1, serverMessages().size)
        assertTrue(OfflineStore(context).pendingOutbound().isEmpty())
    }

    /** One second of 8 kHz 16-bit mono silence as a WAV file, which the player can decode here. */
    private fun wav(): ByteArray {
        // 16,000 bytes are 8,000 16-bit samples, one second at 8 kHz.
        val pcm = ByteArray(16_000)
        // The 44-byte header: RIFF size 36 plus data, a 16-byte PCM fmt chunk with one channel,
        // 8000 Hz, 16,000 bytes per second, block align 2 and 16 bits, then the data chunk's size.
        return ByteBuffer.allocate(44 + pcm.size).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + pcm.size)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(pcm.size).put(pcm).array()
    }

    @Test
    fun aVoiceMessageThatFailedToLoadPlaysOnTheNextTap() {
        server.sendMessage(boris, chat, "Голосовое", listOf(server.upload(boris, "voice.wav", "audio/wav", wav())))
        openChat()
        // With media unreachable the first tap must end in a player error; the retry then has to
        // load afresh instead of reusing the failed state.
        server.mediaUnreachable = true
        click("Воспроизвести")
        waitUntil(20_000) { BralebexAudioPlayer.state.value.error != null }
        server.mediaUnreachable = false
        click("Воспроизвести")
        waitUntil { BralebexAudioPlayer.state.value.prepared }
    }

    @Test
    fun theMediaScreenListsMediaFilesAndLinksAndJumpsToTheMessage() {
        server.sendMessage(boris, chat, "Фото", listOf(server.upload(boris, "cat.png", "image/png", picture)))
        server.sendMessage(boris, chat, "План", listOf(server.upload(boris, "plan.pdf", "application/pdf", ByteArray(900))))
        val linkMessage = server.sendMessage(boris, chat, "Смотри https://example.com/page")
        // Fourteen later messages push the link message out of the composed list, which the next
        // assertion confirms.
        repeat(14) { server.sendMessage(boris, chat, "Сообщение $it") }
        storeSession(anna)
        launch()
        click("Борис")
        assertShown("Сообщение 13")
        assertEquals(0, compose.onAllNodesWithTag("bubble:$linkMessage").fetchSemanticsNodes().size)
        click("Меню чата")
        click("Медиа, файлы и ссылки")
        compose.onNode(hasAnyAncestor(hasTestTag("mediaGrid")) and hasContentDescription("cat.png")).performClick()
        waitUntil { compose.onAllNodesWithTag("attachmentViewer").fetchSemanticsNodes().isNotEmpty() }
        // The viewer is closed so the tabs under it can be clicked.
        compose.onNode(hasAnyAncestor(hasTestTag("attachmentViewer")) and hasContentDescription(CLOSE)).performClick()

        click("Файлы")
        assertShown("plan.pdf")
        click("Скачать")
        waitUntil { downloadRequests().isNotEmpty() }
        assertEquals("plan.pdf", downloadRequests().single().title)

        click("Ссылки")
        click("https://example.com/page")
        val app = shadowOf(context as Application)
        // generateSequence drains the started activities until null, looking for one opening the
        // link.
        assertTrue(generateSequence { app.nextStartedActivity }.any { it.data == Uri.parse("https://example.com/page") })
        click(COPY_LINK)
        assertEquals("https://example.com/page", context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        // A long press opens the link's menu, which holds the jump action.
        waitFor("https://example.com/page").performTouchInput { longClick() }
        click(JUMP)
        // After the jump the link message's bubble is composed and visible.
        waitUntil { compose.onAllNodesWithTag("bubble:$linkMessage").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("bubble:$linkMessage").assertIsDisplayed()
    }

    /** A picker's documents: name → (type, bytes), with their names and sizes for queries. */
    class PickedFiles : ContentProvider() {
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            // Each open copies the bytes to a new temporary file; a name never offered makes
            // getValue throw.
            val file = File.createTempFile("picked", null).apply { writeBytes(files.getValue(uri.lastPathSegment!!).second) }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                addRow(arrayOf(uri.lastPathSegment, files.getValue(uri.lastPathSegment!!).second.size.toLong()))
            }
        /**
         * Null for a name never offered.
         */
        override fun getType(uri: Uri) = files[uri.lastPathSegment]?.first
        override fun onCreate() = true
        /**
         * Writes are refused: insert returns no Uri and delete or update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        companion object {
            /**
             * Shared by every instance and every test; seed clears it before each test.
             */
            val files = mutableMapOf<String, Pair<String, ByteArray>>()
        }
    }
}

// Descriptions the app writes as \u escapes, written the same way here.
private const val ATTACH = "\u0412\u043b\u043e\u0436\u0435\u043d\u0438\u0435"
private const val SEND_ICON = "\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c"
private const val CANCEL_RECORDING = "\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c"
private const val DOWNLOAD = "\u0421\u043a\u0430\u0447\u0430\u0442\u044c"
private const val CLOSE = "\u0417\u0430\u043a\u0440\u044b\u0442\u044c"
private const val COPY_LINK = "\u041a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0441\u0441\u044b\u043b\u043a\u0443"
private const val JUMP = "\u041f\u0435\u0440\u0435\u0439\u0442\u0438"
