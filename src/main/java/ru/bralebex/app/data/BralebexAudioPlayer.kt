/*
 * Plays audio attachments through one shared ExoPlayer and publishes progress, speed and errors as
 * a StateFlow. play builds the player lazily with a cache-backed media source, and loads a new
 * media item only when the attachment changes or the last playback failed. Three paths write the
 * state: the player listener, a 250 ms polling loop that starts when the object is first used, and
 * the control methods. The speed is read from shared preferences on the first play call and saved
 * by cycleSpeed when it is given a context.
 */
package ru.bralebex.app.data

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

object BralebexAudioPlayer {
    private var player: ExoPlayer? = null
    private var activeAttachmentId: String? = null
    private var prefsLoaded = false
    private var onEnded: (() -> Unit)? = null
    private val _state = MutableStateFlow(AudioPlaybackState())
    val state: StateFlow<AudioPlaybackState> = _state.asStateFlow()

    /**
     * Main-thread scope with a SupervisorJob; nothing cancels it, so the polling loop lives as
     * long as the process.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    init {
        // Polls the player every 250 ms to keep position and duration in the state up to date.
        scope.launch {
            while (true) {
                delay(250)
                val currentPlayer = player
                val attachmentId = activeAttachmentId
                if (currentPlayer != null && attachmentId != null) {
                    // A duration of zero or less, such as the unknown value reported before the
                    // media is parsed, keeps the last known duration instead of overwriting it.
                    val duration = currentPlayer.duration.takeIf { it > 0L } ?: _state.value.durationMs
                    _state.value = _state.value.copy(
                        attachmentId = attachmentId,
                        isPlaying = currentPlayer.isPlaying,
                        positionMs = currentPlayer.currentPosition.coerceAtLeast(0L),
                        durationMs = duration.coerceAtLeast(0L),
                        prepared = currentPlayer.playbackState == Player.STATE_READY || currentPlayer.playbackState == Player.STATE_ENDED,
                    )
                }
            }
        }
    }

    fun play(context: Context, attachmentId: String, url: String, ended: (() -> Unit)? = null) {
        if (!prefsLoaded) {
            val prefs = context.applicationContext.getSharedPreferences("bralebex_audio", Context.MODE_PRIVATE)
            // Only the three speeds that cycleSpeed produces are accepted; a stored 1.25, for
            // example, falls back to 1.
            val speed = prefs.getFloat("speed", 1f).takeIf { it == 1f || it == 1.5f || it == 2f } ?: 1f
            _state.value = _state.value.copy(speed = speed)
            prefsLoaded = true
        }
        // Each call replaces the end callback, even when it only resumes the same attachment;
        // passing null clears it.
        onEnded = ended
        val p = ensurePlayer(context)
        // The same attachment resumes where it was unless its playback failed; a new or failed one
        // resets position, duration and error but keeps the chosen speed.
        if (activeAttachmentId != attachmentId || p.playerError != null) {
            activeAttachmentId = attachmentId
            _state.value = AudioPlaybackState(attachmentId = attachmentId, speed = _state.value.speed)
            val item = MediaItem.Builder()
                .setUri(url)
                .setCustomCacheKey("attachment:$attachmentId:audio")
                .build()
            p.setMediaItem(item)
            p.prepare()
        }
        // Applied on every call, because the speed may have been loaded or changed while no player
        // existed.
        p.setPlaybackSpeed(_state.value.speed)
        p.playWhenReady = true
        p.play()
    }

    fun toggle() {
        val p = player ?: return
        // A failed playback is prepared again, without its old error, so the tap retries it.
        if (p.playerError != null) {
            _state.value = _state.value.copy(error = null)
            p.prepare()
        }
        if (p.isPlaying) p.pause() else p.play()
    }

    fun cycleSpeed(context: Context? = null) {
        // Cycles 1 → 1.5 → 2 → 1. Exact float matching works because only these values are ever
        // stored.
        val next = when (_state.value.speed) {
            1f -> 1.5f
            1.5f -> 2f
            else -> 1f
        }
        // With no player, only the state and preferences change; the next play applies the speed.
        player?.setPlaybackSpeed(next)
        _state.value = _state.value.copy(speed = next)
        context?.applicationContext
            ?.getSharedPreferences("bralebex_audio", Context.MODE_PRIVATE)
            ?.edit()
            ?.putFloat("speed", next)
            ?.apply()
    }

    fun seekTo(positionMs: Long) {
        val p = player ?: return
        val duration = p.duration
        // Clamps to the known duration: with a duration of 60000, a seek to 75000 goes to 60000
        // and a seek to -5 goes to 0. If the duration is unknown, only the lower bound applies.
        p.seekTo(positionMs.coerceIn(0L, if (duration > 0) duration else Long.MAX_VALUE))
        _state.value = _state.value.copy(positionMs = p.currentPosition.coerceAtLeast(0L))
    }

    /**
     * Keeps the player for reuse but forgets the attachment, so the next play reloads even the
     * same attachment. The chosen speed survives.
     */
    fun stop() {
        player?.stop()
        player?.clearMediaItems()
        activeAttachmentId = null
        onEnded = null
        _state.value = AudioPlaybackState(speed = _state.value.speed)
    }

    /**
     * Drops the player entirely; the next play builds a new one in ensurePlayer.
     */
    fun release() {
        player?.release()
        player = null
        activeAttachmentId = null
        onEnded = null
        _state.value = AudioPlaybackState(speed = _state.value.speed)
    }

    /**
     * Returns the existing player if there is one. Otherwise it builds one from the application
     * context, so no activity is held.
     */
    private fun ensurePlayer(context: Context): ExoPlayer {
        player?.let { return it }
        val mediaSourceFactory = DefaultMediaSourceFactory(context.applicationContext)
            .setDataSourceFactory(BralebexMediaCache.dataSourceFactory(context, true))
        val instance = ExoPlayer.Builder(context.applicationContext)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()
        instance.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                _state.value = _state.value.copy(isPlaying = isPlaying)
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                _state.value = _state.value.copy(
                    isPlaying = instance.isPlaying,
                    prepared = playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED,
                    positionMs = instance.currentPosition.coerceAtLeast(0L),
                    durationMs = (instance.duration.takeIf { it > 0L } ?: _state.value.durationMs).coerceAtLeast(0L),
                )
                // On end, rewinds to 0 and pauses, so a later toggle replays from the start. The
                // callback is cleared before it runs, so it fires once, and a new callback set
                // from inside it by play is kept.
                if (playbackState == Player.STATE_ENDED) {
                    instance.pause()
                    instance.seekTo(0L)
                    _state.value = _state.value.copy(isPlaying = false, positionMs = 0L)
                    val callback = onEnded
                    onEnded = null
                    callback?.invoke()
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                // The error stays in the state until toggle clears it or a new play resets the
                // state.
                _state.value = _state.value.copy(isPlaying = false, error = error.localizedMessage ?: "Не удалось воспроизвести аудио")
            }
        })
        player = instance
        return instance
    }
}
