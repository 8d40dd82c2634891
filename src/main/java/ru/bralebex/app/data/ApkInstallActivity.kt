/*
 * Hands a finished DownloadManager APK, named by a "download_id" extra, to the system
 * PackageInstaller. onCreate reads the id, and onResume checks the permission to install from this
 * source, sending the user once to the settings page. openSystemInstaller streams the file into an
 * install session while hashing it, and refuses to commit on a digest mismatch. Otherwise it
 * commits with a broadcast PendingIntent to ApkInstallResultReceiver that carries the download and
 * session ids. Every failure path shows a notification and a toast, then finishes.
 */
package ru.bralebex.app.data

import android.app.Activity
import android.app.DownloadManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import java.security.DigestInputStream
import java.security.MessageDigest

class ApkInstallActivity : Activity() {
    /**
     * -1 marks a missing id; onResume then does nothing.
     */
    private var downloadId = -1L
    /**
     * This flag is held only in memory. It makes the second resume without the permission take the
     * failure path.
     */
    private var openedUnknownSourcesSettings = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        downloadId = intent.getLongExtra("download_id", -1L)
        // finish() does not stop onCreate, so onResume repeats the id check.
        if (downloadId < 0L) finish()
    }

    override fun onResume() {
        super.onResume()
        if (downloadId < 0L) return

        if (!packageManager.canRequestPackageInstalls()) {
            // Open the source-specific settings page once; if the permission is still missing
            // on the next resume, report the failure instead.
            if (!openedUnknownSourcesSettings) {
                openedUnknownSourcesSettings = true
                // The return leaves the activity open. onResume runs again when the user comes
                // back from settings.
                startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:$packageName"),
                    ),
                )
                return
            }

            ApkInstallNotifications.show(
                context = this,
                downloadId = downloadId,
                fileName = ApkDownloadTracker.fileName(this, downloadId) ?: "APK",
                permissionHint = true,
            )
            Toast
                .makeText(
                    this,
                    "Разрешите установку приложений из Bralebex",
                    Toast.LENGTH_LONG,
                ).show()
            finish()
            return
        }

        openSystemInstaller()
    }

    private fun openSystemInstaller() {
        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // If this is null there is no file to install, so the tracked metadata is dropped as well.
        val source = downloadManager.getUriForDownloadedFile(downloadId)
        if (source == null) {
            Toast.makeText(this, "Загруженный APK не найден", Toast.LENGTH_LONG).show()
            ApkDownloadTracker.remove(this, downloadId)
            finish()
            return
        }

        val installer = packageManager.packageInstaller
        // A size of 0 skips setSize. A null digest, including a stored value that is not 64
        // characters long, skips verification.
        val expectedSize = ApkDownloadTracker.expectedSize(this, downloadId)
        val expectedSha256 = ApkDownloadTracker.expectedSha256(this, downloadId)
        val params =
            PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
                // An update is constrained to this app's own package; another app's APK is not.
                if (ApkDownloadTracker.isAppUpdate(this@ApkInstallActivity, downloadId)) setAppPackageName(packageName)
                if (expectedSize > 0L) setSize(expectedSize)
                // On Android 12+ request explicit user confirmation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    setRequireUserAction(
                        PackageInstaller.SessionParams.USER_ACTION_REQUIRED,
                    )
                }
            }
        // If no session can be created there is nothing to abandon, so only the retry notification
        // and toast are shown.
        val sessionId = try {
            installer.createSession(params)
        } catch (e: Exception) {
            ApkInstallNotifications.show(this, downloadId, ApkDownloadTracker.fileName(this, downloadId) ?: "APK")
            Toast.makeText(this, "Не удалось подготовить системную установку APK", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Both a mismatch and an I/O error end in the same catch; this flag tells them apart.
        var digestMismatch = false
        try {
            installer.openSession(sessionId).use { session ->
                contentResolver.openInputStream(source).use { input ->
                    requireNotNull(input) { "Downloaded APK is unavailable" }
                    val digest = MessageDigest.getInstance("SHA-256")
                    // The DigestInputStream hashes bytes as they are copied, so the file is read
                    // once. A length of -1 tells the session the size is not given.
                    session.openWrite("base.apk", 0, -1).use { output ->
                        DigestInputStream(input, digest).copyTo(output)
                        session.fsync(output)
                    }
                    if (expectedSha256 != null) {
                        // Each byte becomes two lowercase hex digits (0x0a gives "0a"), producing
                        // 64 characters in the same form as the stored digest.
                        val actualSha256 = digest.digest().joinToString("") { "%02x".format(it) }
                        digestMismatch = actualSha256 != expectedSha256
                        // The IllegalStateException thrown here reaches the catch below, so the
                        // written session is abandoned and never committed.
                        check(!digestMismatch) { "Downloaded APK digest does not match" }
                    }
                }
                val resultIntent =
                    Intent(this, ApkInstallResultReceiver::class.java).apply {
                        // The sessionId is also used as the request code, so concurrent sessions
                        // get distinct PendingIntents. FLAG_MUTABLE lets the installer add its
                        // status extras.
                        action = "ru.bralebex.app.APK_INSTALL_RESULT"
                        putExtra("download_id", downloadId)
                        putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
                    }
                val resultPendingIntent =
                    PendingIntent.getBroadcast(
                        this,
                        sessionId,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or
                            PendingIntent.FLAG_MUTABLE,
                    )
                // The install result arrives later through the broadcast; the activity finishes
                // right after the commit.
                session.commit(resultPendingIntent.intentSender)
            }
            finish()
        } catch (e: Exception) {
            // Failures from abandonSession are ignored, so the user is still notified.
            runCatching { installer.abandonSession(sessionId) }
            // A file that no longer matches its digest is reported as such, not offered again.
            if (digestMismatch) {
                ApkInstallNotifications.showVerificationError(this, downloadId, "Файл не прошёл проверку SHA256 и не будет передан установщику.")
            } else {
                ApkInstallNotifications.show(this, downloadId, ApkDownloadTracker.fileName(this, downloadId) ?: "APK")
            }
            Toast.makeText(this, "Не удалось передать APK системному установщику", Toast.LENGTH_LONG).show()
            finish()
        }
    }
}
