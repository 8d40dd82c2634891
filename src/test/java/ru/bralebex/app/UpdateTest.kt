/*
 * Tests for app updates, APKs received in chats, and cache trimming on start. The server publishes
 * an update whose bytes the app downloads through DownloadManager. completeDownload plays the
 * system's part: it fetches the request's URL, writes the file to the destination and records it
 * in DownloadedFiles, then marks the request successful. Installation goes through
 * ApkInstallActivity, built by hand after installs are allowed, and its PackageInstaller sessions
 * are inspected. ApkDownloadTracker and the notifications tell whether an APK is tracked, ready,
 * offered or refused.
 */
package ru.bralebex.app

import android.app.DownloadManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.lifecycle.ViewModelProvider
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.bralebex.app.data.ApkDownloadTracker
import ru.bralebex.app.data.ApkInstallActivity
import ru.bralebex.app.data.MediaCacheManager

class UpdateTest : AppTest() {
    /**
     * A fixed pattern of 50,000 bytes, so its checksum and size are the same in every run.
     */
    private val apk = ByteArray(50_000) { (it % 251).toByte() }
    private val downloads get() = context.getSystemService(DownloadManager::class.java)!!

    @Before
    fun seed() {
        storeSession(server.addUser("+79990001122", "secret-pass", "Анна"))
        // Registers DownloadedFiles under the "downloads" authority, so the app's reads of
        // completed downloads are served from the files this test writes.
        Robolectric.setupContentProvider(DownloadedFiles::class.java, "downloads")
    }

    /** Plays the system's part: fetches the request's URL into its destination, then reports the status. */
    private fun completeDownload(corrupt: Boolean = false, download: Long? = null): Long {
        // With no id given, the download comes from the view model's update download.
        if (download == null) waitUntil { vm().updateDownloadId != null }
        val id = download ?: vm().updateDownloadId!!
        val request = shadowOf(shadowOf(downloads).getRequest(id))
        // Fetches the bytes from the request's URL, as the system downloader would.
        val bytes = OkHttpClient().newCall(Request.Builder().url(request.uri.toString()).build()).execute().body!!.bytes()
        // Adds 1 to the first byte, so the file no longer matches its checksum.
        if (corrupt) bytes[0] = (bytes[0] + 1).toByte()
        File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
        // Records the file under its download id for the provider to serve.
        DownloadedFiles.files[id] = File(request.destination.path!!)
        // Marks the request complete and its sizes equal to the file's, so the app reads a
        // finished download.
        request.totalSize = bytes.size.toLong()
        request.bytesSoFar = bytes.size.toLong()
        request.status = DownloadManager.STATUS_SUCCESSFUL
        return id
    }

    @Test
    fun aNewerVersionIsDownloadedCheckedAndHandedToThePackageInstaller() {
        server.publishAndroidUpdate(86, "2.6.33", apk)
        launch()
        assertShown("Bralebex 2.6.33")
        click("Скачать")
        // While downloading, the dialog offers to cancel.
        assertShown("Отменить загрузку")
        val id = completeDownload()
        assertShown("Обновление загружено")
        // Dismissing with later hides the prompt.
        click("Позже")
        assertGone("Обновление загружено")
        // After the activity is recreated, the finished download is offered again.
        onActivity { it.recreate() }
        assertShown("Обновление загружено")
        click("Установить")
        // The install button starts ApkInstallActivity.
        val installer = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(ApkInstallActivity::class.java.name, installer.component?.className)
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        // Runs the install activity with the intent the app started.
        Robolectric.buildActivity(ApkInstallActivity::class.java, installer).setup()
        // Exactly one installer session, made for the app's own package.
        val session = context.packageManager.packageInstaller.mySessions.single()
        assertEquals(context.packageName, session.appPackageName)
        // The downloaded file is intact, the same size as the published APK.
        assertEquals(apk.size.toLong(), File(request(id)).length())
        // The installer reports the committed session's result to the app's receiver.
        context.sendBroadcast(
            android.content.Intent("ru.bralebex.app.APK_INSTALL_RESULT").setPackage(context.packageName)
                .putExtra("download_id", id).putExtra(PackageInstaller.EXTRA_SESSION_ID, session.sessionId)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS),
        )
        // A successful install stops tracking the download and leaves nothing ready to install.
        waitUntil { ApkDownloadTracker.trackedIds(context).isEmpty() }
        assertNull(ApkDownloadTracker.readyToInstall(context))
    }

    @Test
    fun anApkWhoseChecksumDoesNotMatchIsRefused() {
        server.publishAndroidUpdate(86, "2.6.33", apk)
        launch()
        click("Скачать")
        val id = completeDownload(corrupt = true)
        // The checksum mismatch is reported in a rejection notification.
        waitUntil { notifications().any { title(it) == "Обновление Bralebex отклонено" } }
        // The refused download is dropped from tracking.
        assertFalse(id in ApkDownloadTracker.trackedIds(context))
        assertNull(ApkDownloadTracker.readyToInstall(context))
        assertGone("Обновление загружено")
        // The dialog says why and offers the download again.
        click("OK")
        assertShown("Файл не прошёл проверку SHA256/размера")
        click("Скачать")
        // Downloading again gives a new download id, not the refused one.
        waitUntil { vm().updateDownloadId.let { it != null && it != id } }
    }

    @Test
    fun anUpdateChangedAfterItsCheckIsRefusedAtInstall() {
        server.publishAndroidUpdate(86, "2.6.33", apk)
        launch()
        click("Скачать")
        val id = completeDownload()
        assertShown("Обновление загружено")
        // Alters the file after it passed the check; the install step must notice and refuse it.
        File(request(id)).writeBytes(apk.copyOf().also { it[0] = 7 })
        click("Установить")
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        Robolectric.buildActivity(ApkInstallActivity::class.java, shadowOf(context as android.app.Application).nextStartedActivity).setup()
        assertTrue(notifications().any { title(it) == "Обновление Bralebex отклонено" })
    }

    @Test
    fun anApkFromAChatIsHandedToTheInstallerForTheAppItHolds() {
        val boris = server.addUser("+79990003344", "pass-boris", "Борис")
        val chat = server.openPrivateChat(boris, server.userIdByPhone("+79990001122")!!)
        // A message from boris carrying the APK as an uploaded attachment.
        server.sendMessage(boris, chat, "Программа", listOf(server.upload(boris, "tool.apk", "application/vnd.android.package-archive", apk)))
        launch()
        click("Борис")
        click("Скачать")
        waitUntil { ApkDownloadTracker.trackedIds(context).isNotEmpty() }
        // Completes the chat download by the tracker's id, since the view model's id is only for
        // updates.
        completeDownload(download = ApkDownloadTracker.trackedIds(context).single())
        // The next start finds the finished download and offers it for install.
        closeApp()
        launch()
        waitUntil { notifications().any { title(it) == "APK загружен" } }
        val offer = notifications().single { title(it) == "APK загружен" }
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        Robolectric.buildActivity(ApkInstallActivity::class.java, shadowOf(offer.contentIntent).savedIntent).setup()
        // The session names no package, since the APK is for another app, not this one.
        assertNull(context.packageManager.packageInstaller.mySessions.single().appPackageName)
    }

    @Test
    fun cacheMaintenanceTrimsTheMediaCachesOnStart() {
        // The image cache holds one file 40 days old and two of 700,000 bytes each, 2 days and 1
        // day old.
        val cache = File(context.cacheDir, "image_cache").apply { mkdirs() }
        val day = 86_400_000L
        val stale = File(cache, "stale.jpg").apply { writeBytes(ByteArray(10)); setLastModified(System.currentTimeMillis() - 40 * day) }
        val old = File(cache, "old.jpg").apply { writeBytes(ByteArray(700_000)); setLastModified(System.currentTimeMillis() - 2 * day) }
        val recent = File(cache, "recent.jpg").apply { writeBytes(ByteArray(700_000)); setLastModified(System.currentTimeMillis() - day) }
        // With a 1 MB limit the two large files, 1,400,000 bytes together, exceed it while the
        // newest alone does not. So the older one goes, along with the 40-day-old file, and the
        // newest stays.
        MediaCacheManager(context).cacheLimitMb = 1
        launch()
        waitUntil { !stale.exists() && !old.exists() }
        assertTrue(recent.exists())
    }

    private fun vm() = onActivity { ViewModelProvider(it)[BralebexVm::class.java] }

    private fun notifications() = shadowOf(context.getSystemService(android.app.NotificationManager::class.java)).allNotifications

    /**
     * "android.title" is the key of the notification's title extra.
     */
    private fun title(notification: android.app.Notification) = notification.extras.getCharSequence("android.title").toString()

    /**
     * Destination path of the download request with that id.
     */
    private fun request(id: Long) = shadowOf(shadowOf(downloads).getRequest(id)).destination.path!!

    /** The system's downloads provider: serves each completed download's file. */
    class DownloadedFiles : ContentProvider() {
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(files.getValue(uri.lastPathSegment!!.toLong()), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        /**
         * Every file it serves is reported as an APK.
         */
        override fun getType(uri: Uri) = "application/vnd.android.package-archive"
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        companion object {
            /**
             * Filled by completeDownload and shared by all instances of the provider.
             */
            val files = mutableMapOf<Long, File>()
        }
    }
}
