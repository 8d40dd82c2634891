/*
 * Runs one audio or video call at a time over WebRTC, exchanging setup messages as JSON through
 * the sendSignal callback and handleSignal. The caller goes from startOutgoing to prepareAndOffer,
 * which sends call_offer, and then to handleAnswer when call_answer arrives. The callee goes from
 * a call_offer to handleOffer, which sets RINGING and stores the offer, then from acceptIncoming
 * to prepareAndAnswer. On both sides the PeerConnection observer moves the phase forward through
 * markConnected and fail. Every way a call ends leads to cleanup: the cleaned flag lets it run
 * once per call, and it releases media, resets the fields, publishes a fresh state and logs
 * outgoing calls.
 */
package ru.bralebex.app.data

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * sendSignal delivers one JSON message to the peer. loadIceServers is awaited once per connection.
 * logOutgoingCall is called only from cleanup and only for calls this side placed. onError
 * receives the user-facing message from fail.
 */
class BralebexCallManager(
    private val context: Context,
    private val sendSignal: (JSONObject) -> Boolean,
    private val loadIceServers: suspend () -> List<PeerConnection.IceServer>,
    private val logOutgoingCall: suspend (chatId: String, peerId: String, video: Boolean, status: String, durationSeconds: Int) -> Unit,
    private val onError: (String) -> Unit
) {

    /**
     * System services, WebRTC initialization and camera lookups all use the application context.
     */
    private val appContext = context.applicationContext
    /**
     * SupervisorJob stops one failed launch (setup, answer handling, ticker or log) from
     * cancelling the others; release cancels this job.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Holds the call snapshot the UI reads; every reset replaces it with a default
     * BralebexCallState that carries only the phase.
     */
    private val _state = MutableStateFlow(BralebexCallState())
    val state: StateFlow<BralebexCallState> = _state.asStateFlow()

    /**
     * One EGL context is shared by the codec factories, the camera texture helper and every
     * renderer; only release frees it.
     */
    private val eglBase = EglBase.create()
    val eglContext: EglBase.Context
        get() = eglBase.eglBaseContext

    /**
     * Built on the first call setup and reused by later calls; only release disposes it.
     */
    private var peerFactory: PeerConnectionFactory? = null
    private var peerConnection: PeerConnection? = null

    private var audioDeviceModule: JavaAudioDeviceModule? = null
    private var localAudioSource: AudioSource? = null
    private var localAudioTrack: AudioTrack? = null
    private var localVideoSource: VideoSource? = null
    private var localVideoTrack: VideoTrack? = null
    /**
     * The latest video track received from the peer; applyRemoteVideoTrack swaps it, and track
     * removal or cleanup clears it.
     */
    private var remoteVideoTrack: VideoTrack? = null

    private var cameraCapturer: CameraVideoCapturer? = null
    /**
     * When set, this holds the same object as cameraCapturer.
     */
    private var videoCapturer: VideoCapturer? = null
    private var cameraThread: SurfaceTextureHelper? = null

    /**
     * Renderers outlive calls. If a renderer is attached before its track exists,
     * prepareAudioAndVideo (local) or applyRemoteVideoTrack (remote) adds it to the track later.
     */
    private var localRenderer: SurfaceViewRenderer? = null
    private var remoteRenderer: SurfaceViewRenderer? = null

    private var peerId: String? = null
    private var chatId: String? = null
    /**
     * Set from the incoming offer, from call_offer_ack or from the answer. For an outgoing call it
     * stays null until one of those messages arrives.
     */
    private var callId: String? = null
    private var outgoing = false
    /**
     * requestedVideo is the video choice the call was placed with. acceptedVideo is whether this
     * side sends camera video, and on the callee side it stays false until acceptIncoming.
     */
    private var requestedVideo = false
    private var acceptedVideo = false

    /**
     * 0 means the call never connected. This decides between completed and missed or cancelled,
     * and it gives the logged duration.
     */
    private var callStartedAt = 0L
    /**
     * One slot shared by the 45 s setup timeout and the per-second ticker, so starting one cancels
     * the other.
     */
    private var durationJob: Job? = null

    private val audioManager =
        appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Remote candidates that arrived before any remote description was set; drainPendingIce adds
     * them in arrival order.
     */
    private var pendingIce = mutableListOf<IceCandidate>()
    private var pendingRemoteOffer: SessionDescription? = null
    /**
     * The status handed to logOutgoingCall. Each end path sets it before cleanup, and cleanup
     * resets it to missed.
     */
    private var lastDirectionStatus: String = "missed"
    /**
     * False while a call is live. The first cleanup sets it to true, so later end paths do
     * nothing. startOutgoing and handleOffer set it back to false.
     */
    private val cleaned = AtomicBoolean(false)

    /**
     * RINGING also counts as active, so a call that is only ringing blocks new calls and offers.
     */
    val isActive: Boolean
        get() = _state.value.phase != BralebexCallPhase.IDLE

    fun startOutgoing(
        peerId: String,
        chatId: String,
        peerName: String,
        avatarUrl: String?,
        video: Boolean
    ) {
        // While any phase other than IDLE is shown, a new call is refused with nothing sent and no
        // change to the state.
        if (isActive) return

        this.peerId = peerId
        this.chatId = chatId
        this.outgoing = true
        this.requestedVideo = video
        // The caller sends camera video exactly when it placed a video call.
        this.acceptedVideo = video
        // Re-arms cleanup for this call, because the previous cleanup left the flag set.
        cleaned.set(false)

        BralebexSoundPlayer.play("outgoing_call")
        // Video calls start on the speaker and audio calls on the earpiece. The state is published
        // before any media exists, so the UI shows OUTGOING at once.
        _state.value = BralebexCallState(
            phase = BralebexCallPhase.OUTGOING,
            chatId = chatId,
            peerId = peerId,
            peerName = peerName,
            peerPhotoUrl = avatarUrl,
            videoCall = video,
            localVideoEnabled = video,
            microphoneEnabled = true,
            speakerEnabled = video,
            isFrontCamera = true
        )

        // Setup runs on the scope. Any exception, such as no camera or a null PeerConnection,
        // reaches fail, which reports it only if the call is still active.
        scope.launch {
            runCatching {
                prepareAndOffer()
            }.onFailure { error ->
                fail("Не удалось начать звонок: " + (error.message ?: "ошибка WebRTC"))
            }
        }
    }

    fun acceptIncoming(withVideo: Boolean) {
        val current = _state.value
        // Only a ringing call can be accepted, so a second tap after CONNECTING is ignored.
        if (current.phase != BralebexCallPhase.RINGING) return

        // Example: a video call accepted with withVideo=false gives acceptedVideo=false and
        // requestedVideo=true, so no camera starts but the answer still asks to receive video.
        acceptedVideo = withVideo
        requestedVideo = current.videoCall
        outgoing = false

        // The speaker follows the call's video flag, not the choice made on accepting.
        _state.value = current.copy(
            phase = BralebexCallPhase.CONNECTING,
            localVideoEnabled = withVideo,
            microphoneEnabled = true,
            speakerEnabled = current.videoCall
        )

        scope.launch {
            runCatching {
                prepareAndAnswer()
            }.onFailure { error ->
                fail("Не удалось принять звонок: " + (error.message ?: "ошибка WebRTC"))
            }
        }
    }

    fun rejectIncoming() {
        if (_state.value.phase != BralebexCallPhase.RINGING) return

        // With no stored peerId, the method returns without sending anything or cleaning up.
        val currentPeer = peerId ?: return
        sendSignal(
            JSONObject()
                .put("type", "call_reject")
                .put("target_user_id", currentPeer)
                .put("call_id", callId)
        )
        // The status stays missed, but cleanup logs only outgoing calls, so a rejected incoming
        // call is never logged.
        cleanup(BralebexCallPhase.IDLE)
    }

    fun handleSignal(json: JSONObject) {
        // Messages of any other type are ignored.
        when (json.optString("type")) {
            "call_offer" -> handleOffer(json)
            "call_answer" -> {
                // Only the answer needs a coroutine, because setting the remote description
                // suspends; offers and candidates are handled on the calling thread.
                scope.launch {
                    runCatching {
                        handleAnswer(json)
                    }.onFailure { error ->
                        fail("Не удалось обработать ответ звонка: " + (error.message ?: "ошибка WebRTC"))
                    }
                }
            }
            "ice_candidate" -> handleIceCandidate(json)
            "call_offer_ack" -> {
                // A blank call_id sets the stored id to null rather than keeping the old one.
                callId = json.optString("call_id").ifBlank { null }
            }
            "call_end" -> {
                // The peer hung up: the call counts as completed once it connected and as missed
                // before that.
                lastDirectionStatus = if (callStartedAt > 0L) "completed" else "missed"
                cleanup(BralebexCallPhase.IDLE)
            }
            "call_reject" -> {
                lastDirectionStatus = "rejected"
                cleanup(BralebexCallPhase.IDLE)
            }
            "call_answered_elsewhere", "call_rejected_everywhere" -> {
                // Another device of this user took or declined the call; the status stays as last
                // set, which is missed by default.
                cleanup(BralebexCallPhase.IDLE)
            }
        }
    }

    fun toggleMicrophone() {
        // Does nothing before the audio track exists. The new value comes from the track's own
        // flag, not from the stored state.
        val track = localAudioTrack ?: return
        val nextEnabled = !track.enabled()
        track.setEnabled(nextEnabled)
        _state.value = _state.value.copy(microphoneEnabled = nextEnabled)
    }

    fun toggleCamera() {
        val track = localVideoTrack ?: return
        val nextEnabled = !track.enabled()

        // Capture restarts at 720x1280 and 30 fps, the same as in prepareAudioAndVideo. A capture
        // error is ignored, and the track flag still flips.
        runCatching {
            if (nextEnabled) {
                cameraCapturer?.startCapture(720, 1280, 30)
            } else {
                cameraCapturer?.stopCapture()
            }
        }

        track.setEnabled(nextEnabled)
        _state.value = _state.value.copy(localVideoEnabled = nextEnabled)
    }

    fun switchCamera() {
        // Only video calls have a capturer. The front-camera flag changes only once the switch
        // finishes, and a switch error leaves it as it was.
        val capturer = cameraCapturer ?: return
        capturer.switchCamera(object : CameraVideoCapturer.CameraSwitchHandler {
            override fun onCameraSwitchDone(isFrontCamera: Boolean) {
                _state.value = _state.value.copy(isFrontCamera = isFrontCamera)
            }

            override fun onCameraSwitchError(errorDescription: String?) = Unit
        })
    }

    fun toggleSpeaker() {
        // The next value comes from the stored flag, not from the current audio route.
        val next = !_state.value.speakerEnabled
        setSpeaker(next)
        _state.value = _state.value.copy(speakerEnabled = next)
    }

    fun attachLocalRenderer(renderer: SurfaceViewRenderer) {
        localRenderer = renderer
        // The local preview is mirrored, the remote one is not. If no track exists yet,
        // prepareAudioAndVideo adds this renderer later.
        configureRenderer(renderer, mirror = true)
        localVideoTrack?.addSink(renderer)
    }

    fun detachLocalRenderer(renderer: SurfaceViewRenderer) {
        localVideoTrack?.removeSink(renderer)
        // The stored renderer is cleared only if it is this same instance, so detaching an old
        // view after a new one was attached keeps the new one.
        if (localRenderer == renderer) localRenderer = null
    }

    fun attachRemoteRenderer(renderer: SurfaceViewRenderer) {
        remoteRenderer = renderer
        configureRenderer(renderer, mirror = false)
        // If no remote track has arrived yet, applyRemoteVideoTrack adds this renderer when one
        // does.
        remoteVideoTrack?.addSink(renderer)
    }

    fun detachRemoteRenderer(renderer: SurfaceViewRenderer) {
        remoteVideoTrack?.removeSink(renderer)
        if (remoteRenderer == renderer) remoteRenderer = null
    }

    fun endCall() {
        if (!isActive) return
        val currentPeer = peerId
        if (currentPeer != null) {
            sendSignal(
                JSONObject()
                    .put("type", "call_end")
                    .put("target_user_id", currentPeer)
                    .put("call_id", callId)
            )
        }
        // Example: hanging up before any connection gives cancelled, and after connecting gives
        // completed. A ringing callee also sends call_end, but only outgoing calls are logged.
        lastDirectionStatus = if (callStartedAt > 0L) "completed" else "cancelled"
        cleanup(BralebexCallPhase.IDLE)
    }

    fun release() {
        // Ends first so the peer still gets call_end. The forced cleanup then runs even if the
        // call was already cleaned. EGL is released after the factory that was built on its
        // context.
        if (isActive) endCall()
        cleanup(BralebexCallPhase.IDLE, force = true)
        peerFactory?.dispose()
        peerFactory = null
        scope.coroutineContext[Job]?.cancel()
        eglBase.release()
    }

    private fun handleOffer(json: JSONObject) {
        // An offer that arrives while any call is active is dropped without a reply.
        if (isActive) return

        val fromUserId = json.optString("from_user_id")
        // Offers with no sender or no SDP are dropped before any field changes.
        if (fromUserId.isBlank()) return

        val offer = json.optJSONObject("sdp") ?: return
        val sdp = offer.optString("sdp")
        if (sdp.isBlank()) return

        // A missing video field means an audio call.
        val withVideo = json.optBoolean("video", false)
        peerId = fromUserId
        callId = json.optString("call_id").ifBlank { null }
        chatId = json.optString("chat_id").ifBlank { null }
        outgoing = false
        requestedVideo = withVideo
        acceptedVideo = false
        cleaned.set(false)
        // Candidates left from an earlier call are dropped. Candidates for this call are queued,
        // because no connection exists until the user accepts.
        pendingIce.clear()
        BralebexSoundPlayer.play("incoming_call")

        // A blank username gets a fallback display name; the offer carries no photo.
        val fromUsername = json.optString("from_username")
            .ifBlank { "Пользователь" }

        _state.value = BralebexCallState(
            phase = BralebexCallPhase.RINGING,
            chatId = chatId,
            peerId = fromUserId,
            peerName = fromUsername,
            peerPhotoUrl = null,
            videoCall = withVideo,
            speakerEnabled = false,
            microphoneEnabled = true,
            localVideoEnabled = false,
            isFrontCamera = true
        )

        // The offer is only stored here; prepareAndAnswer applies it once a PeerConnection exists.
        pendingRemoteOffer = SessionDescription(SessionDescription.Type.OFFER, sdp)
    }

    /**
     * Order: factory, local media, connection, tracks, offer. Tracks are added before createOffer
     * so that the SDP lists them, and the offer is signalled only after setLocalDescription
     * succeeds.
     */
    private suspend fun prepareAndOffer() {
        val target = peerId ?: error("Не указан собеседник")
        val video = requestedVideo

        val factory = ensurePeerFactory()
        prepareAudioAndVideo(factory, video)
        val connection = createPeerConnection(factory, target)
        // A hang-up while the ICE servers were loading has already cleaned up; release what was
        // opened since then and send no offer.
        if (cleaned.get()) return cleanup(BralebexCallPhase.IDLE, force = true)
        addLocalTracks(connection)

        val constraints = offerConstraints(video)
        val offer = connection.createOfferAwait(constraints)
        connection.setLocalDescriptionAwait(offer)

        sendSignal(
            JSONObject()
                .put("type", "call_offer")
                .put("target_user_id", target)
                .put("chat_id", chatId)
                .put("video", video)
                .put("sdp", JSONObject().put("type", "offer").put("sdp", offer.description))
        )

        // The phase stays OUTGOING until handleAnswer moves it to CONNECTING.
        _state.value = _state.value.copy(
            phase = BralebexCallPhase.OUTGOING
        )

        // The peer has 45 s to answer and connect; the first markConnected cancels this job when
        // it starts the ticker.
        startTimeout(45_000L)
    }

    /**
     * The remote offer must be applied before createAnswer. Queued candidates are added right
     * after it, while the remote description is in place.
     */
    private suspend fun prepareAndAnswer() {
        val target = peerId ?: error("Не указан собеседник")
        val offer = pendingRemoteOffer ?: error("Не найдено предложение звонка")

        val factory = ensurePeerFactory()
        prepareAudioAndVideo(factory, acceptedVideo)
        val connection = createPeerConnection(factory, target)
        // Same as in prepareAndOffer: after a hang-up no answer is sent.
        if (cleaned.get()) return cleanup(BralebexCallPhase.IDLE, force = true)
        addLocalTracks(connection)

        connection.setRemoteDescriptionAwait(offer)
        drainPendingIce(connection)

        // Receiving video follows the caller's request even when this side sends only audio.
        val constraints = offerConstraints(requestedVideo)
        val answer = connection.createAnswerAwait(constraints)
        connection.setLocalDescriptionAwait(answer)

        sendSignal(
            JSONObject()
                .put("type", "call_answer")
                .put("target_user_id", target)
                .put("call_id", callId)
                .put("answer_video", acceptedVideo)
                .put("sdp", JSONObject().put("type", "answer").put("sdp", answer.description))
        )

        pendingRemoteOffer = null
        startTimeout(45_000L)
    }

    private suspend fun handleAnswer(json: JSONObject) {
        // Ignored when no connection exists. Unlike call_offer_ack, a blank call_id here keeps the
        // stored id.
        val connection = peerConnection ?: return
        val answer = json.optJSONObject("sdp") ?: return
        val sdp = answer.optString("sdp")
        if (sdp.isBlank()) return

        callId = json.optString("call_id").ifBlank { callId }
        connection.setRemoteDescriptionAwait(
            SessionDescription(SessionDescription.Type.ANSWER, sdp)
        )
        drainPendingIce(connection)
        // Now CONNECTING until an observer callback reports the connection as up.
        _state.value = _state.value.copy(phase = BralebexCallPhase.CONNECTING)
    }

    private fun handleIceCandidate(json: JSONObject) {
        val candidateJson = json.optJSONObject("candidate") ?: return
        // A missing sdpMLineIndex defaults to 0, and a blank sdpMid becomes null.
        val candidate = IceCandidate(
            candidateJson.optString("sdpMid").ifBlank { null },
            candidateJson.optInt("sdpMLineIndex", 0),
            candidateJson.optString("candidate")
        )

        // Candidates arriving before the remote description is set are queued until it is.
        val connection = peerConnection
        if (connection != null && connection.remoteDescription != null) {
            connection.addIceCandidate(candidate)
        } else {
            pendingIce.add(candidate)
        }
    }

    private suspend fun drainPendingIce(connection: PeerConnection) {
        // The queue is copied and cleared before adding. Candidates that arrive afterwards find
        // the remote description set and skip the queue.
        val list = pendingIce.toList()
        pendingIce.clear()
        list.forEach { connection.addIceCandidate(it) }
    }

    private suspend fun ensurePeerFactory(): PeerConnectionFactory {
        // Fast path for the cached factory; the synchronized block checks again, so two setups
        // running at once build only one factory.
        peerFactory?.let { return it }

        synchronized(this) {
            peerFactory?.let { return it }

            // The global initialize call runs only on the path that builds the first factory.
            PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(appContext)
                    .setEnableInternalTracer(false)
                    .createInitializationOptions()
            )

            val eglContext = eglBase.eglBaseContext
            val audioModule = JavaAudioDeviceModule.builder(appContext)
                .setUseHardwareAcousticEchoCanceler(true)
                .setUseHardwareNoiseSuppressor(true)
                .createAudioDeviceModule()

            // Kept so that cleanup can release it.
            audioDeviceModule = audioModule

            // The two true flags of DefaultVideoEncoderFactory enable the Intel VP8 encoder and
            // H.264 High Profile; both codec factories use the shared EGL context.
            val factory = PeerConnectionFactory.builder()
                .setAudioDeviceModule(audioModule)
                .setVideoEncoderFactory(DefaultVideoEncoderFactory(eglContext, true, true))
                .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglContext))
                .createPeerConnectionFactory()

            peerFactory = factory
            return factory
        }
    }

    private suspend fun prepareAudioAndVideo(factory: PeerConnectionFactory, video: Boolean) {
        // Releases any local media left from before, so a repeated setup does not hold two sets of
        // tracks.
        releaseLocalMediaOnly()

        localAudioSource = factory.createAudioSource(MediaConstraints())
        localAudioTrack = factory.createAudioTrack("bralebex_audio", localAudioSource).also {
            it?.setEnabled(true)
        }

        if (video) {
            // Prefers the front camera and falls back to any camera. With no camera at all the
            // error reaches fail as a user message.
            val capturer = createCameraCapturer(front = true)
                ?: error("На устройстве не найдена камера")
            cameraCapturer = capturer
            videoCapturer = capturer
            localVideoSource = factory.createVideoSource(false)
            cameraThread = SurfaceTextureHelper.create("BralebexCameraThread", eglBase.eglBaseContext)
            // localVideoSource was assigned just above, so the !! always holds here.
            capturer.initialize(cameraThread, appContext, localVideoSource!!.capturerObserver)
            capturer.startCapture(720, 1280, 30)

            localVideoTrack = factory.createVideoTrack("bralebex_video", localVideoSource).also {
                it?.setEnabled(true)
            }
            // Adds a local renderer that was attached before the track existed.
            localRenderer?.let { localVideoTrack?.addSink(it) }
        }

        // Communication mode comes first; setSpeaker then uses the speaker flag that startOutgoing
        // or acceptIncoming already published.
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        setSpeaker(_state.value.speakerEnabled)
    }

    private fun addLocalTracks(connection: PeerConnection) {
        localAudioTrack?.let { connection.addTrack(it, listOf("bralebex_stream")) }
        // Both tracks join one stream id, with audio added first.
        localVideoTrack?.let { connection.addTrack(it, listOf("bralebex_stream")) }
    }

    private suspend fun createPeerConnection(
        factory: PeerConnectionFactory,
        target: String
    ): PeerConnection {
        // If loading fails, the list is empty, so only host candidates are gathered.
        val iceServers = runCatching { loadIceServers() }.getOrDefault(emptyList())
        val config = PeerConnection.RTCConfiguration(iceServers).apply {
            // Unified Plan with continual gathering, so new local candidates keep arriving after
            // network changes, and each one is signalled as it comes.
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        }

        val connection = factory.createPeerConnection(config, object : PeerConnection.Observer {
            override fun onIceCandidate(candidate: IceCandidate) {
                // Each local candidate is sent at once, with no call_id.
                sendSignal(
                    JSONObject()
                        .put("type", "ice_candidate")
                        .put("target_user_id", target)
                        .put(
                            "candidate",
                            JSONObject()
                                .put("candidate", candidate.sdp)
                                .put("sdpMid", candidate.sdpMid)
                                .put("sdpMLineIndex", candidate.sdpMLineIndex)
                        )
                )
            }

            override fun onAddStream(stream: MediaStream) {
                // onAddStream, onTrack and onAddTrack can all report the same video track.
                // applyRemoteVideoTrack replaces whatever was set, so a repeat only moves the sink
                // again.
                stream.videoTracks.firstOrNull()?.let { applyRemoteVideoTrack(it) }
            }

            override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
                // Both the connection state and the ICE state can call markConnected and fail:
                // markConnected starts the timer only once, and fail reports only once.
                when (newState) {
                    PeerConnection.PeerConnectionState.CONNECTED -> markConnected()
                    // A drop is shown as CONNECTING without ending the call, and the duration
                    // ticker keeps running.
                    PeerConnection.PeerConnectionState.DISCONNECTED -> {
                        _state.value = _state.value.copy(
                            phase = BralebexCallPhase.CONNECTING
                        )
                    }
                    PeerConnection.PeerConnectionState.FAILED -> {
                        fail("Соединение не установлено")
                    }
                    else -> Unit
                }
            }

            override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
                when (newState) {
                    PeerConnection.IceConnectionState.CONNECTED,
                    PeerConnection.IceConnectionState.COMPLETED -> markConnected()
                    PeerConnection.IceConnectionState.FAILED -> {
                        fail("Не удалось установить соединение")
                    }
                    else -> Unit
                }
            }

            override fun onTrack(transceiver: RtpTransceiver) {
                val track = transceiver.receiver.track()
                if (track is VideoTrack) applyRemoteVideoTrack(track)
            }

            override fun onAddTrack(receiver: RtpReceiver, mediaStreams: Array<MediaStream>) {
                val track = receiver.track()
                if (track is VideoTrack) applyRemoteVideoTrack(track)
            }

            override fun onRemoveTrack(receiver: RtpReceiver) {
                // Cleared only when the removed track is the current remote video track.
                if (remoteVideoTrack?.id() == receiver.track()?.id()) {
                    remoteVideoTrack?.let { remoteRenderer?.let(it::removeSink) }
                    remoteVideoTrack = null
                }
            }

            override fun onDataChannel(dataChannel: DataChannel) = Unit
            override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) = Unit
            override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) = Unit
            override fun onRemoveStream(stream: MediaStream) = Unit
            override fun onRenegotiationNeeded() = Unit
            override fun onSignalingChange(newState: PeerConnection.SignalingState) = Unit
            override fun onIceConnectionReceivingChange(receiving: Boolean) = Unit
            override fun onStandardizedIceConnectionChange(newState: PeerConnection.IceConnectionState) = Unit
        }) ?: error("Не удалось создать PeerConnection")

        peerConnection = connection
        return connection
    }

    private fun applyRemoteVideoTrack(track: VideoTrack) {
        remoteVideoTrack?.let { old ->
            remoteRenderer?.let { old.removeSink(it) }
        }
        remoteVideoTrack = track
        remoteRenderer?.let { track.addSink(it) }
        // Set when a remote video track arrives; cleanup resets it with the whole state.
        _state.value = _state.value.copy(remoteVideoReady = true)
    }

    private fun markConnected() {
        // Ignored once cleanup has run, for example when a late callback arrives after a hang-up.
        if (!isActive) return
        if (callStartedAt == 0L) {
            // Cancelling durationJob here also stops the setup timeout. Example: 2.5 s after
            // connecting, the ticker shows (2500 / 1000) = 2.
            callStartedAt = System.currentTimeMillis()
            BralebexSoundPlayer.play("call_connected")
            durationJob?.cancel()
            // Updates the call duration once per second until the job is cancelled.
            durationJob = scope.launch {
                while (true) {
                    delay(1000)
                    val duration = ((System.currentTimeMillis() - callStartedAt) / 1000L).toInt()
                    // Only the duration: the phase stays as the connection callbacks set it, and
                    // update keeps a change made meanwhile on another thread.
                    _state.update { it.copy(durationSeconds = duration) }
                }
            }
            _state.value = _state.value.copy(phase = BralebexCallPhase.ACTIVE, durationSeconds = 0)
        } else {
            // Connected again after a drop (DISCONNECTED shows CONNECTING meanwhile).
            _state.update { it.copy(phase = BralebexCallPhase.ACTIVE) }
        }
    }

    private fun fail(message: String) {
        // Both failure callbacks of one connection, or a setup step after a hang-up, find the call
        // already ended and report nothing.
        if (!isActive) return
        onError(message)
        // Completed if the call ever connected, otherwise missed.
        lastDirectionStatus = if (callStartedAt > 0L) "completed" else "missed"
        cleanup(BralebexCallPhase.IDLE)
    }

    /**
     * Replaces any running durationJob. After delayMs, any phase other than ACTIVE or IDLE counts
     * as missed and ends the call; only the caller signals the peer, so the callee stops ringing.
     */
    private fun startTimeout(delayMs: Long) {
        durationJob?.cancel()
        durationJob = scope.launch {
            delay(delayMs)
            // Example: the caller gets no answer, so after 45000 ms the phase is still OUTGOING,
            // and call_end goes out with the status missed.
            if (_state.value.phase !in listOf(BralebexCallPhase.ACTIVE, BralebexCallPhase.IDLE)) {
                if (outgoing) {
                    sendSignal(JSONObject().put("type", "call_end").put("target_user_id", peerId).put("call_id", callId))
                }
                lastDirectionStatus = "missed"
                cleanup(BralebexCallPhase.IDLE)
            }
        }
    }

    /**
     * Audio is always requested; video is requested only when asked. Example: video=false gives
     * OfferToReceiveVideo "false".
     */
    private fun offerConstraints(video: Boolean): MediaConstraints =
        MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", video.toString()))
        }

    private fun createCameraCapturer(front: Boolean): CameraVideoCapturer? {
        val enumerator = Camera2Enumerator(appContext)
        // Falls back to the first device of any facing; returns null only when no camera name is
        // listed.
        val name = enumerator.deviceNames.firstOrNull {
            if (front) enumerator.isFrontFacing(it) else enumerator.isBackFacing(it)
        } ?: enumerator.deviceNames.firstOrNull() ?: return null
        // Created with no camera event handler.
        return enumerator.createCapturer(name, null)
    }

    private fun configureRenderer(renderer: SurfaceViewRenderer, mirror: Boolean) {
        // The view crops to fill (SCALE_ASPECT_FILL) instead of letterboxing.
        renderer.init(eglBase.eglBaseContext, null)
        renderer.setEnableHardwareScaler(true)
        renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        renderer.setMirror(mirror)
    }

    private fun setSpeaker(enabled: Boolean) {
        runCatching {
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            // On Android 12 and later, audio is routed with setCommunicationDevice. If the wanted
            // device type is not listed, the deprecated speakerphone flag is used instead. Every
            // error is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val type = if (enabled) AudioDeviceInfo.TYPE_BUILTIN_SPEAKER else AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
                val device = audioManager.availableCommunicationDevices.firstOrNull { it.type == type }
                if (device != null) audioManager.setCommunicationDevice(device)
                else @Suppress("DEPRECATION") audioManager.isSpeakerphoneOn = enabled
            } else {
                @Suppress("DEPRECATION")
                audioManager.isSpeakerphoneOn = enabled
            }
        }
    }

    private fun releaseLocalMediaOnly() {
        // The camera stops before the source its frames go to is disposed.
        runCatching { cameraCapturer?.stopCapture() }
        // The peer connection and the remote track are left alone here; with nothing allocated,
        // every step does nothing.
        localVideoTrack?.let { track ->
            localRenderer?.let(track::removeSink)
        }
        localVideoTrack?.dispose()
        localVideoTrack = null
        localVideoSource?.dispose()
        localVideoSource = null
        localAudioTrack?.dispose()
        localAudioTrack = null
        localAudioSource?.dispose()
        localAudioSource = null
        // The capturer is disposed after its capture has stopped and its track and source are
        // gone.
        runCatching { cameraCapturer?.dispose() }
        cameraCapturer = null
        videoCapturer = null
        cameraThread?.dispose()
        cameraThread = null
    }

    private fun cleanup(finalPhase: BralebexCallPhase, force: Boolean = false) {
        // Runs once per call unless forced.
        if (!force && !cleaned.compareAndSet(false, true)) return
        // A forced run also sets the flag, so any later unforced cleanup for this call does
        // nothing.
        if (force) cleaned.set(true)

        durationJob?.cancel()
        durationJob = null
        // Taken before callStartedAt is reset. Example: hanging up 65.4 s after connecting logs
        // 65.
        val durationSeconds = if (callStartedAt > 0L) {
            ((System.currentTimeMillis() - callStartedAt) / 1000L).toInt()
        } else 0
        // A snapshot of the call, because the fields are cleared below and the log runs later on
        // the scope.
        val currentPeerId = peerId
        val currentChatId = chatId
        val currentVideo = requestedVideo
        val currentOutgoing = outgoing
        val currentStatus = lastDirectionStatus

        // The end sound plays only if a peer was set, so an empty cleanup stays silent.
        if (currentPeerId != null) {
            BralebexSoundPlayer.play("call_ended")
        }

        // The connection is closed before it is disposed.
        peerConnection?.close()
        peerConnection?.dispose()
        peerConnection = null

        remoteVideoTrack?.let { track ->
            remoteRenderer?.let(track::removeSink)
        }
        remoteVideoTrack = null

        releaseLocalMediaOnly()

        pendingIce.clear()
        pendingRemoteOffer = null
        callStartedAt = 0L
        callId = null
        peerId = null
        chatId = null
        outgoing = false
        requestedVideo = false
        acceptedVideo = false
        lastDirectionStatus = "missed"

        // Restores normal audio mode and the speaker flag and releases the device module; any
        // error here is ignored.
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                audioManager.clearCommunicationDevice()
            }
            audioManager.mode = AudioManager.MODE_NORMAL
            @Suppress("DEPRECATION")
            audioManager.isSpeakerphoneOn = false
            audioDeviceModule?.release()
            audioDeviceModule = null
        }

        // Publishes a default state, which also clears the peer details, flags and duration.
        _state.value = BralebexCallState(phase = finalPhase)

        // Logs only outgoing calls whose peer and chat ids are not blank. The log runs on the
        // scope so that cleanup returns at once, and a failed log is ignored.
        if (currentOutgoing && currentPeerId.isNullOrBlank().not() && currentChatId.isNullOrBlank().not()) {
            scope.launch {
                runCatching {
                    logOutgoingCall(
                        currentChatId.orEmpty(),
                        currentPeerId.orEmpty(),
                        currentVideo,
                        currentStatus,
                        durationSeconds
                    )
                }
            }
        }
    }
}
