package ru.bralebex.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import ru.bralebex.app.data.BralebexNotifications
import ru.bralebex.app.data.BralebexRuntime
import ru.bralebex.app.data.configureBralebexImageLoader

class MainActivity : ComponentActivity() {
    /**
     * Compose state: values replaced in onNewIntent recompose BralebexApp with the new request.
     */
    private var requestedChatId by mutableStateOf<String?>(null)
    private var pendingSharedUris by mutableStateOf<List<Uri>>(emptyList())
    private var pendingSharedText by mutableStateOf<String?>(null)
    private var pendingAppLink by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureBralebexImageLoader(this)
        BralebexNotifications.ensureChannels(this)
        CacheMaintenanceRunner.schedule(this)
        requestedChatId = intent?.getStringExtra("chat_id")
        pendingSharedUris = extractSharedUris(intent)
        pendingSharedText = extractSharedText(intent)
        // A link in the launching intent wins. Otherwise a saved, unconsumed link comes back after
        // process death.
        pendingAppLink = extractAppLink(intent) ?: loadPendingAppLink(this)
        // Saved again so it survives until onAppLinkConsumed clears both copies.
        pendingAppLink?.let { savePendingAppLink(this, it) }
        requestedChatId?.let { BralebexNotifications.clearChat(this, it) }
        setContent {
            MaterialTheme(colorScheme = lightColorScheme(primary = migBlue)) {
                BralebexApp(
                    requestedChatId = requestedChatId,
                    onRequestedChatConsumed = { requestedChatId = null },
                    externalSharedUris = pendingSharedUris,
                    externalSharedText = pendingSharedText,
                    onConsumeExternalShare = { pendingSharedUris = emptyList(); pendingSharedText = null },
                    pendingAppLink = pendingAppLink,
                    onAppLinkConsumed = { pendingAppLink = null; clearPendingAppLink(this) },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes later reads of intent return this one, not the launch intent.
        setIntent(intent)
        // Replaced even when absent, so a plain relaunch clears an older chat request.
        requestedChatId = intent.getStringExtra("chat_id")
        // Other intents leave pending share data alone, so an unconsumed share is not lost.
        if (intent.action == Intent.ACTION_SEND || intent.action == Intent.ACTION_SEND_MULTIPLE) {
            pendingSharedUris = extractSharedUris(intent)
            pendingSharedText = extractSharedText(intent)
        }
        // A null link keeps the pending one rather than clearing it.
        extractAppLink(intent)?.let { pendingAppLink = it; savePendingAppLink(this, it) }
        requestedChatId?.let { BralebexNotifications.clearChat(this, it) }
    }

    override fun onStart() {
        super.onStart()
        BralebexRuntime.setForeground(true)
        // Runs on every return to the foreground. Overlap with onCreate is absorbed by the
        // runner's flag.
        CacheMaintenanceRunner.schedule(this)
    }

    override fun onStop() {
        BralebexRuntime.setForeground(false)
        super.onStop()
    }
}
