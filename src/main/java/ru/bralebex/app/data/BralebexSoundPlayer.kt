/*
 * Plays a short bundled sound for a named app event, each playback on its own MediaPlayer created
 * on the main thread. configure must run first; until then play does nothing. Each player stays in
 * a synchronized set from creation until it is released on completion, error or setup failure, and
 * unknown event names play nothing.
 */
package ru.bralebex.app.data

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.bralebex.app.R

object BralebexSoundPlayer {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val players = Collections.synchronizedSet(mutableSetOf<MediaPlayer>())
    @Volatile private var appContext: Context? = null

    fun configure(context: Context) {
        // Stores the application context, not the one passed in, so the singleton does not hold a
        // shorter-lived context.
        appContext = context.applicationContext
    }

    fun refresh() = Unit

    fun play(event: String, @Suppress("UNUSED_PARAMETER") force: Boolean = false) {
        val context = appContext ?: return
        when (event) {
            "incoming_message" -> playResource(context, R.raw.bralebex_incoming_message, event, volume = 0.80f)
            "sent_message" -> playResource(context, R.raw.bralebex_sent_message, event, volume = 0.80f)
            "incoming_call" -> playResource(context, R.raw.bralebex_incoming_call, event, volume = 0.80f)
            "outgoing_call" -> playResource(context, R.raw.bralebex_outgoing_call, event, volume = 0.80f)
            "call_connected" -> playResource(context, R.raw.bralebex_call_connected, event, volume = 0.80f)
            "call_ended" -> playResource(context, R.raw.bralebex_call_ended, event, volume = 0.80f)
        }
    }

    private fun playResource(context: Context, resourceId: Int, event: String, volume: Float) {
        scope.launch {
            val player = MediaPlayer()
            players.add(player)
            // A missing or unreadable resource releases the new player and plays nothing.
            val descriptor = runCatching { context.resources.openRawResourceFd(resourceId) }
                .getOrNull()
            if (descriptor == null) {
                release(player)
                return@launch
            }

            runCatching {
                player.setAudioAttributes(audioAttributes(event))
                player.setVolume(volume, volume)
                player.setDataSource(
                    descriptor.fileDescriptor,
                    descriptor.startOffset,
                    descriptor.length,
                )
                // setDataSource has already taken what it needs, so the descriptor is closed at
                // once.
                descriptor.close()
                player.setOnPreparedListener { prepared ->
                    runCatching { prepared.start() }.onFailure { release(prepared) }
                }
                player.setOnCompletionListener(::release)
                // Returning true marks the error handled, so the completion listener is not called
                // for it as well.
                player.setOnErrorListener { failed, _, _ ->
                    release(failed)
                    true
                }
                // Preparation runs off the main thread; playback starts in the prepared listener.
                player.prepareAsync()
            }.onFailure {
                // The descriptor may already be closed, so a second close failing is ignored.
                runCatching { descriptor.close() }
                release(player)
            }
        }
    }

    private fun audioAttributes(event: String): AudioAttributes {
        // Message sounds use the notification stream and call sounds use call signalling; other
        // events fall to sonification.
        val usage = when (event) {
            "incoming_message" -> AudioAttributes.USAGE_NOTIFICATION
            "incoming_call", "outgoing_call", "call_connected", "call_ended" -> {
                AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING
            }
            else -> AudioAttributes.USAGE_ASSISTANCE_SONIFICATION
        }
        return AudioAttributes.Builder()
            .setUsage(usage)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
    }

    private fun release(player: MediaPlayer) {
        players.remove(player)
        // Each step is guarded separately so a failing reset still lets release run.
        runCatching { player.reset() }
        runCatching { player.release() }
    }
}
