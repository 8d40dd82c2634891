/*
 * Draws the in-call screen from the view model's call state and shows nothing while the phase is
 * IDLE. The main composable reads vm.callState on each composition. By phase and video flags it
 * picks the background (remote video or avatar), the local preview card, a top bar with status
 * text, and either the incoming-call accept/reject row or the in-call control row. Button presses
 * go to view model methods. Two SurfaceViewRenderers are remembered for the screen's lifetime,
 * handed to the view model on entry and passed to disposeCallRenderers on exit. Accepting a call
 * first runs a runtime permission request, and only its result callback calls acceptIncomingCall.
 */
package ru.bralebex.app.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeDown
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import org.webrtc.SurfaceViewRenderer
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.data.BralebexCallPhase

/**
 * The same screen serves every non-IDLE phase: ringing switches the bottom area to accept/reject,
 * and every other phase shows the in-call controls.
 */
@Composable
fun BralebexCallScreen(vm: BralebexVm) {
    val call = vm.callState
    // Returning before any remember or effect means that when the phase goes back to IDLE,
    // everything below leaves composition. The renderer effect's onDispose then runs, and
    // fullscreen, menu and accept state start fresh for the next call.
    if (call.phase == BralebexCallPhase.IDLE) return
    val context = LocalContext.current
    var fullscreen by remember { mutableStateOf(false) }
    var menuExpanded by remember { mutableStateOf(false) }
    // null means no accept is pending; true or false records which accept button started the
    // permission request. It has to survive the asynchronous permission dialog so the result
    // callback knows whether the camera is required.
    var acceptWithVideo by remember { mutableStateOf<Boolean?>(null) }
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { granted ->
        val wantVideo = acceptWithVideo
        // Cleared before the checks, so a permission result that no accept button started leads to
        // no action.
        acceptWithVideo = null
        if (wantVideo != null) {
            // Either the dialog result or the current grant state is enough. The map holds only
            // the permissions that were requested, so the current grant state is checked as a
            // fallback.
            val audioOk = granted[Manifest.permission.RECORD_AUDIO] == true ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.RECORD_AUDIO,
                ) == PackageManager.PERMISSION_GRANTED
            // For an audio-only accept (wantVideo false) the camera is not needed, so cameraOk is
            // true without looking it up. In that case only RECORD_AUDIO was requested and the map
            // has no CAMERA entry anyway.
            val cameraOk = !wantVideo ||
                granted[Manifest.permission.CAMERA] == true ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.CAMERA,
                ) == PackageManager.PERMISSION_GRANTED
            // If a required permission is denied, nothing is called and the call stays in RINGING,
            // so the user can press accept again or reject.
            if (audioOk && cameraOk) {
                vm.acceptIncomingCall(wantVideo)
            }
        }
    }
    // Remembered so the same View instances survive recomposition; the AndroidView factories below
    // return these instances instead of building new views.
    val remoteRenderer = remember { SurfaceViewRenderer(context) }
    val localRenderer = remember { SurfaceViewRenderer(context) }
    // Keyed on Unit, so the renderers are attached once when the screen enters composition and
    // released once when it leaves, not on every state change.
    DisposableEffect(Unit) {
        if (call.phase != BralebexCallPhase.IDLE) {
            vm.attachRemoteRenderer(remoteRenderer)
            vm.attachLocalRenderer(localRenderer)
        }
        onDispose {
            disposeCallRenderers(vm, remoteRenderer, localRenderer)
        }
    }
    // Reruns on every fullscreen change. It hides the status and navigation bars when true and
    // shows them when false, and again when the screen leaves composition in fullscreen.
    DisposableEffect(fullscreen) {
        // If no Activity is found in the context chain, the controller is null and the fullscreen
        // toggle only changes the paddings below.
        val activity = context.findActivityForCall()
        val window = activity?.window
        val controller = if (activity != null && window != null) {
            WindowCompat.getInsetsController(activity.window, window.decorView)
        } else null
        if (fullscreen) {
            controller?.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            controller?.show(WindowInsetsCompat.Type.systemBars())
        }
        // When fullscreen flips from true to false, this dispose of the true run shows the bars,
        // and the new false run then shows them again.
        onDispose { if (fullscreen) controller?.show(WindowInsetsCompat.Type.systemBars()) }
    }
    val duration = call.durationSeconds
    // Remembered per duration value, so the string is only rebuilt when the seconds change. For
    // example, 125 gives 2 and 5, shown as "02:05". Minutes are not wrapped into hours, so 3725
    // gives "62:05".
    val durationText = remember(duration) {
        "%02d:%02d".format(duration / 60, duration % 60)
    }
    val isVideo = call.videoCall
    val active = call.phase == BralebexCallPhase.ACTIVE
    // Groups OUTGOING with CONNECTING; it is used only for the centred connecting hint near the
    // bottom of this function.
    val connecting = call.phase == BralebexCallPhase.CONNECTING ||
        call.phase == BralebexCallPhase.OUTGOING
    val ringing = call.phase == BralebexCallPhase.RINGING
    val endButtonColor = Color(0xFFF33B35)
    val acceptButtonColor = Color(0xFF2DBE67)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF101820)),
    ) {
        // Remote video replaces the avatar only when the call is a video call and the remote side
        // reports ready. The factory hands back the remembered remoteRenderer each time this
        // branch is entered.
        if (isVideo && call.remoteVideoReady) {
            AndroidView(
                factory = { remoteRenderer },
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            CallAvatarBackground(
                name = call.peerName,
                avatarUrl = call.peerPhotoUrl,
            )
        }

        // Preview card choice: the live local camera whenever the call is video and local video is
        // enabled, even while ringing. A placeholder with the peer avatar and a camera-off icon is
        // shown for a video call with local video off outside ringing. Nothing is shown otherwise.
        if (isVideo && call.localVideoEnabled) {
            val previewShape = RoundedCornerShape(18.dp)
            // The bottom padding grows from 98 to 116 dp in fullscreen, moving the card up, as the
            // control bar's own bottom padding also grows in fullscreen.
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 14.dp,
                        bottom = if (fullscreen) 116.dp else 98.dp,
                    )
                    .size(width = 112.dp, height = 164.dp),
                shape = previewShape,
                color = Color(0xFF26323B),
                border = BorderStroke(2.dp, Color.White.copy(alpha = 0.75f)),
            ) {
                // setZOrderMediaOverlay places this SurfaceView's surface above other regular
                // surface views in the window, so the preview sits over the full-screen remote
                // renderer. The update block reapplies clipToOutline on every recomposition.
                AndroidView(
                    factory = { ctx ->
                        val density = ctx.resources.displayMetrics.density
                        localRenderer.setZOrderMediaOverlay(true)
                        localRenderer.setEnableHardwareScaler(true)
                        // Rounds the renderer surface to follow the preview card corners
                        localRenderer.outlineProvider = object : ViewOutlineProvider() {
                            override fun getOutline(view: View, outline: Outline) {
                                // The 18 dp corner radius is converted to pixels so the View
                                // outline matches the Compose RoundedCornerShape(18.dp). For
                                // example, density 2.75 gives 49.5 px. Width and height are read
                                // when the outline is requested, so it follows the 112 by 164 dp
                                // card.
                                outline.setRoundRect(0, 0, view.width, view.height, 18f * density)
                            }
                        }
                        localRenderer.clipToOutline = true
                        localRenderer
                    },
                    modifier = Modifier.fillMaxSize().clip(previewShape),
                    update = { it.clipToOutline = true },
                )
            }
        } else if (isVideo && !ringing) {
            // Same size and position as the live preview, with a translucent fill and fainter
            // border; the avatar shown is the peer's.
            val previewShape = RoundedCornerShape(18.dp)
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 14.dp,
                        bottom = if (fullscreen) 116.dp else 98.dp,
                    )
                    .size(width = 112.dp, height = 164.dp),
                shape = previewShape,
                color = Color(0xFF26323B).copy(alpha = 0.92f),
                border = BorderStroke(2.dp, Color.White.copy(alpha = 0.45f)),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Avatar(call.peerName, call.peerPhotoUrl, 58)
                    Icon(
                        Icons.Filled.VideocamOff,
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp),
                        tint = Color.White.copy(alpha = 0.85f),
                    )
                }
            }
        }

        // Top bar over a black-to-transparent gradient, holding the fullscreen toggle, the peer
        // name with status text, and, for video calls, the camera switch button. Its top padding
        // shrinks from 28 to 14 dp in fullscreen.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Black.copy(alpha = 0.58f), Color.Transparent),
                    ),
                )
                .padding(start = 14.dp, top = if (fullscreen) 14.dp else 28.dp, end = 14.dp, bottom = 40.dp),
        ) {
            // Flipping fullscreen changes the key of the second DisposableEffect, which hides or
            // shows the system bars.
            IconButton(
                onClick = { fullscreen = !fullscreen },
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .size(46.dp)
                    .background(Color.Black.copy(alpha = 0.32f), CircleShape),
            ) {
                Icon(
                    if (fullscreen) Icons.Filled.FullscreenExit else Icons.Filled.Fullscreen,
                    contentDescription = "Полный экран",
                    tint = Color.White,
                )
            }
            Column(
                modifier = Modifier.align(Alignment.TopCenter),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    call.peerName,
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The status line is chosen by phase. ACTIVE shows the elapsed mm:ss, and RINGING
                // shows an incoming label by call type. OUTGOING shows an outgoing label by call
                // type. CONNECTING and any other phase fall through to the connecting text.
                Text(
                    when {
                        active -> durationText
                        ringing ->
                            if (isVideo) {
                                "Входящий видеозвонок"
                            } else {
                                "Входящий аудиозвонок"
                            }
                        call.phase == BralebexCallPhase.OUTGOING -> if (isVideo) "Видеозвонок…" else "Аудиозвонок…"
                        else -> "Соединение…"
                    },
                    color = Color.White.copy(alpha = 0.88f),
                    fontSize = 14.sp,
                )
            }
            // Camera switch shortcut, hidden while ringing; it calls the same switchCallCamera as
            // the menu item further down.
            if (isVideo && !ringing) {
                CallRoundButton(
                    Modifier.align(Alignment.TopEnd).size(46.dp),
                    Icons.Filled.Cameraswitch,
                    "Поменять камеру",
                    vm::switchCallCamera,
                )
            }
        }

        // While ringing, the accept/reject row replaces the in-call controls entirely, so mute,
        // speaker and end are not offered until the call is accepted.
        if (ringing) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 24.dp, end = 24.dp, bottom = 42.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text(
                    "Входящий ${if (isVideo) "видеозвонок" else "аудиозвонок"}",
                    color = Color.White.copy(alpha = 0.9f),
                    fontSize = 16.sp,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each accept button sets acceptWithVideo before launching the request, so the
                    // result callback sees the choice. Accepting without video asks only for
                    // RECORD_AUDIO; accepting with video asks for both RECORD_AUDIO and CAMERA.
                    if (isVideo) {
                        CallRoundButton(
                            Modifier.size(64.dp),
                            Icons.Filled.Phone,
                            "Принять без видео",
                            { acceptWithVideo = false; permissionLauncher.launch(arrayOf(Manifest.permission.RECORD_AUDIO)) },
                            acceptButtonColor,
                        )
                        CallRoundButton(
                            Modifier.size(64.dp),
                            Icons.Filled.Videocam,
                            "Принять с видео",
                            {
                                acceptWithVideo = true
                                permissionLauncher.launch(
                                    arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA),
                                )
                            },
                            acceptButtonColor,
                        )
                    } else {
                        CallRoundButton(
                            Modifier.size(64.dp),
                            Icons.Filled.Phone,
                            "Принять",
                            { acceptWithVideo = false; permissionLauncher.launch(arrayOf(Manifest.permission.RECORD_AUDIO)) },
                            acceptButtonColor,
                        )
                    }
                    // Rejecting needs no permissions, so it goes straight to the view model.
                    CallRoundButton(
                        Modifier.size(64.dp),
                        Icons.Filled.CallEnd,
                        "Отклонить",
                        vm::rejectIncomingCall,
                        endButtonColor,
                    )
                }
            }
        } else {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, Color.Black.copy(alpha = 0.76f)),
                        ),
                    )
                    .padding(top = 50.dp, bottom = if (fullscreen) 26.dp else 18.dp),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The wrapping Box anchors the DropdownMenu to the position of the "more"
                    // button.
                    Box {
                        CallRoundButton(
                            Modifier.size(54.dp),
                            Icons.Filled.MoreHoriz,
                            "Ещё",
                            { menuExpanded = true },
                        )
                        DropdownMenu(
                            expanded = menuExpanded,
                            onDismissRequest = { menuExpanded = false },
                        ) {
                            // Mirrors the speaker button at the end of the row. Both item handlers
                            // close the menu before calling the view model.
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        if (call.speakerEnabled) "Выключить громкую связь"
                                        else "Включить громкую связь",
                                    )
                                },
                                onClick = {
                                    menuExpanded = false
                                    vm.toggleCallSpeaker()
                                },
                                leadingIcon = {
                                    Icon(
                                        if (call.speakerEnabled) Icons.AutoMirrored.Filled.VolumeDown
                                        else Icons.AutoMirrored.Filled.VolumeUp,
                                        contentDescription = null,
                                    )
                                },
                            )
                            if (isVideo) {
                                DropdownMenuItem(
                                    text = {
                                        Text(
                                            if (call.isFrontCamera) "Переключить на заднюю камеру"
                                            else "Переключить на переднюю камеру",
                                        )
                                    },
                                    onClick = {
                                        menuExpanded = false
                                        vm.switchCallCamera()
                                    },
                                    leadingIcon = {
                                        Icon(Icons.Filled.Cameraswitch, contentDescription = null)
                                    },
                                )
                            }
                        }
                    }
                    Spacer(Modifier.width(9.dp))
                    // active gives the inverted white style. The mic and camera buttons are
                    // highlighted when muted or off, while the speaker button is highlighted when
                    // the speaker is on.
                    CallRoundButton(
                        Modifier.size(54.dp),
                        if (call.microphoneEnabled) Icons.Filled.Mic else Icons.Filled.MicOff,
                        if (call.microphoneEnabled) "Выключить звук" else "Включить звук",
                        vm::toggleCallMicrophone,
                        active = !call.microphoneEnabled,
                    )
                    Spacer(Modifier.width(9.dp))
                    CallRoundButton(
                        Modifier.size(62.dp),
                        Icons.Filled.CallEnd,
                        "Завершить",
                        vm::endCall,
                        endButtonColor,
                    )
                    if (isVideo) {
                        Spacer(Modifier.width(9.dp))
                        CallRoundButton(
                            Modifier.size(54.dp),
                            if (call.localVideoEnabled) Icons.Filled.Videocam else Icons.Filled.VideocamOff,
                            if (call.localVideoEnabled) "Выключить камеру" else "Включить камеру",
                            vm::toggleCallCamera,
                            active = !call.localVideoEnabled,
                        )
                    }
                    Spacer(Modifier.width(9.dp))
                    CallRoundButton(
                        Modifier.size(54.dp),
                        if (call.speakerEnabled) Icons.AutoMirrored.Filled.VolumeUp
                        else Icons.AutoMirrored.Filled.VolumeDown,
                        if (call.speakerEnabled) "Динамик" else "Разговорный динамик",
                        vm::toggleCallSpeaker,
                        active = call.speakerEnabled,
                    )
                }
            }
        }

        // A second connecting hint, placed 230 dp below centre, shown during OUTGOING and
        // CONNECTING alongside the status line in the top bar.
        if (connecting && !ringing) {
            Text(
                "Соединение…",
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(top = 230.dp),
                color = Color.White.copy(alpha = 0.82f),
                fontSize = 14.sp,
            )
        }
    }
}

/**
 * Circular clickable button. active inverts it to a white fill with a dark icon and a small
 * shadow; otherwise it uses the given background and a white icon. Its size comes from the
 * caller's modifier, and clickable is appended after it, so the touch area matches that size.
 */
@Composable
private fun CallRoundButton(
    modifier: Modifier,
    icon: ImageVector,
    description: String,
    onClick: () -> Unit,
    background: Color = Color(0xFF17232D).copy(alpha = 0.78f),
    active: Boolean = false,
) {
    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = CircleShape,
        color = if (active) Color.White else background,
        shadowElevation = if (active) 2.dp else 0.dp,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                icon,
                contentDescription = description,
                modifier = Modifier.size(26.dp),
                tint = if (active) Color(0xFF1D2B36) else Color.White,
            )
        }
    }
}

/**
 * Full-screen backdrop used whenever remote video is not shown: a radial grey gradient with the
 * peer avatar at size 132 and the name centred below it.
 */
@Composable
private fun CallAvatarBackground(name: String, avatarUrl: String?) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(Color(0xFF52636D), Color(0xFF1A252C), Color(0xFF0B1115)),
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Avatar(name, avatarUrl, 132)
            Spacer(Modifier.height(18.dp))
            Text(
                name,
                color = Color.White,
                fontSize = 25.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * The Activity check must come before the ContextWrapper check because an Activity is itself a
 * ContextWrapper. Otherwise the function recurses through base contexts and returns null once it
 * reaches a context that is neither.
 */
private fun Context.findActivityForCall(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivityForCall()
    else -> null
}
