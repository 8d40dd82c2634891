/*
 * Builds the composer's attach sheet and the voice message controls on top of BralebexVm. The
 * sheet sends a camera photo at once, while picked media and files go into vm.draftAttachments and
 * leave only when the send button is pressed. The record button passes its gestures to
 * VoiceGestureInputHandler, which starts, cancels, sends or locks a recording. A locked recording
 * sets the shared voiceLocked flag, which the caller uses to show VoiceRecordingBar in place of
 * the composer. The bar has two states, recording and preview, and uses vm.voicePreview to tell
 * them apart.
 */
package ru.bralebex.app.ui

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.data.BralebexAudioPlayer
import ru.bralebex.app.data.createCameraImageUri
import ru.bralebex.app.migBlue
import ru.bralebex.app.model.Attachment

// The chat composer's attach sheet and voice-message controls.

private val VoiceGestureThreshold = 56.dp
/**
 * Red used for the recording dot in the hint and the bar, and for the stop icon.
 */
private val RecordingRed = Color(0xFFE53935)

/**
 * The attach sheet while [open]: a camera photo goes out at once (with the caption); pictures,
 * videos and files picked from the device stay with the chat's draft until sent, removed one by
 * one, or sent. The pickers are registered here, outside the sheet, so their results arrive after
 * the sheet has let the picker cover it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AttachSheet(vm: BralebexVm, open: Boolean, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Shared by the camera photo and the draft send, and cleared after either one, so a caption is
    // never sent twice.
    var caption by rememberSaveable { mutableStateOf("") }
    // Holds the photo's target URI while the camera app runs, as a saveable string, and parses it
    // back when the result arrives.
    var cameraUri by rememberSaveable { mutableStateOf<String?>(null) }
    // The picker returns a list of URIs, which is empty when the user backs out, and it goes
    // straight into the draft.
    val pickMedia = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { vm.addDraftAttachments(context, it) }
    val pickFiles = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { vm.addDraftAttachments(context, it) }
    // taken is false when the user leaves the camera without a photo. Then nothing is sent and the
    // sheet stays open.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val uri = cameraUri
        if (taken && uri != null) {
            // The photo bypasses the draft list and goes out with the current caption.
            vm.sendAttachments(context, listOf(Uri.parse(uri)), caption)
            caption = ""
            onDismiss()
        }
    }
    // The URI is created and stored before the launch, so the result callback can read it from
    // cameraUri.
    val startCamera = {
        val uri = createCameraImageUri(context)
        cameraUri = uri.toString()
        takePicture.launch(uri)
    }
    // The app declares CAMERA (for calls), so the camera app may be asked only once it is granted.
    val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) startCamera() }
    // The return comes only after every launcher is registered, so results still have a callback
    // while the sheet is closed.
    if (!open) return
    // Skipping the half-expanded state opens the sheet at full height.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        // Scrolls so that the caption and buttons stay reachable when many drafts lengthen the
        // sheet.
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
            ListItem(
                headlineContent = cameraOptionTitle,
                supportingContent = cameraOptionDescription,
                leadingContent = cameraOptionIcon,
                modifier = Modifier.clickable {
                    // The permission is checked on each tap. If it is missing, the request's
                    // callback starts the camera only when access is granted.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) startCamera()
                    else cameraPermission.launch(Manifest.permission.CAMERA)
                },
            )
            ListItem(
                headlineContent = mediaOptionTitle,
                supportingContent = mediaOptionDescription,
                leadingContent = mediaOptionIcon,
                modifier = Modifier.clickable { pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)) },
            )
            ListItem(
                headlineContent = fileOptionTitle,
                supportingContent = fileOptionDescription,
                leadingContent = fileOptionIcon,
                modifier = Modifier.clickable { pickFiles.launch(arrayOf("*/*")) },
            )
            // The divider appears only when at least one draft sits below the three options.
            if (vm.draftAttachments.isNotEmpty()) HorizontalDivider()
            // One row per draft, each with a button that removes just that draft from the VM.
            vm.draftAttachments.forEach { ref ->
                ListItem(
                    headlineContent = { Text(ref.name ?: "Файл", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                    supportingContent = ref.mimeType?.let { { Text(it, color = SecondaryText) } },
                    trailingContent = { IconButton({ vm.removeDraftAttachment(ref) }, content = MainScreenLabels.removeDraftAttachmentIcon) },
                )
            }
            OutlinedTextField(
                caption,
                { caption = it },
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                label = captionLabel,
                maxLines = 4,
            )
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.End) {
                // Cancel only closes the sheet. The drafts stay in the VM and the caption stays in
                // this state.
                TextButton(onDismiss, content = cancelButtonContent)
                Spacer(Modifier.width(8.dp))
                // Enabled only while drafts exist, so a caption alone cannot be sent this way.
                Button(
                    {
                        // Sends all drafts with the caption, then clears the caption and closes
                        // the sheet.
                        vm.sendDraftAttachments(context, caption)
                        caption = ""
                        onDismiss()
                    },
                    enabled = vm.draftAttachments.isNotEmpty(),
                    content = sendButtonContent,
                )
            }
        }
    }
}

/**
 * The microphone of the composer: hold to record, release to send, slide left to cancel, slide up
 * to lock the recording (then [VoiceRecordingBar] takes over).
 */
@Composable
internal fun VoiceRecordButton(vm: BralebexVm, voiceLocked: MutableState<Boolean>) {
    val context = LocalContext.current
    // The result is ignored, so a grant does not start a recording and the user has to hold the
    // button again.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // Converts the slide distance to pixels for the gesture handler, for example 56 dp at density
    // 2.0 gives 112 px.
    val thresholdPx = with(LocalDensity.current) { VoiceGestureThreshold.toPx() }
    // One handler for the button's life: a new one would restart the pointer input mid-gesture.
    val handler = remember(vm, context, thresholdPx) {
        // A new gesture first clears voiceLocked, then either starts recording or only asks for
        // the microphone permission.
        VoiceGestureInputHandler(
            enabled = true,
            onVoiceStart = {
                voiceLocked.value = false
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    vm.startVoiceRecording(context)
                } else {
                    permission.launch(Manifest.permission.RECORD_AUDIO)
                }
            },
            gestureThresholdPx = thresholdPx,
            onVoiceCancel = CancelVoiceRecordingAction(vm),
            onVoiceSend = { vm.sendVoice(context) },
            voiceLocked = voiceLocked,
        )
    }
    // The circle gets a light blue tint while vm.voiceRecording is true, and the same flag colours
    // the icon below.
    Box(
        Modifier.size(48.dp).clip(CircleShape)
            .background(if (vm.voiceRecording) migBlue.copy(alpha = 0.15f) else Color.Transparent)
            .pointerInput(handler, handler)
            .testTag("voice"),
        contentAlignment = Alignment.Center,
    ) {
        Icon(Icons.Default.Mic, "Голосовое сообщение", tint = if (vm.voiceRecording) migBlue else SecondaryText)
    }
}

/** Shown over the composer while the microphone is held. */
@Composable
internal fun VoiceHoldHint() {
    // Takes no parameters and shows only static text, so the caller decides when it appears.
    Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.FiberManualRecord, null, Modifier.size(12.dp), tint = RecordingRed)
        Spacer(Modifier.width(8.dp))
        Text("Запись… Влево — отмена, вверх — закрепить", fontSize = 13.sp, color = SecondaryText)
    }
}

/**
 * In place of the composer while a locked recording runs (cancel, stop for preview, send) or its
 * preview waits (discard, listen, send).
 */
@Composable
internal fun VoiceRecordingBar(vm: BralebexVm, voiceLocked: MutableState<Boolean>) {
    val context = LocalContext.current
    // A null preview means the recording is still running, and a file means it has stopped and can
    // be played back.
    val preview = vm.voicePreview
    val playback by BralebexAudioPlayer.state.collectAsState()
    // Wraps the file so the shared player can play it, for example a file named a.m4a gets the id
    // "voice-preview:a.m4a".
    val previewAttachment = preview?.let { Attachment(id = "voice-preview:${it.name}", type = "voice", local_uri = Uri.fromFile(it).toString()) }
    // Stops the player only when it is on this preview, so other audio keeps playing.
    val stopPreviewPlayback = {
        if (previewAttachment != null && playback.attachmentId == previewAttachment.id) BralebexAudioPlayer.stop()
    }
    Row(Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        if (previewAttachment == null) {
            IconButton({
                // Clearing voiceLocked before cancelling hands the composer area back to the
                // normal input.
                voiceLocked.value = false
                CancelVoiceRecordingAction(vm)()
            }) { CancelRecordingIcon() }
            Icon(Icons.Default.FiberManualRecord, null, Modifier.size(12.dp), tint = RecordingRed)
            Spacer(Modifier.width(8.dp))
            Text("Запись…", Modifier.weight(1f), color = SecondaryText)
            IconButton({
                voiceLocked.value = false
                // Stops recording without sending, after which the bar switches to the preview
                // branch.
                StopVoiceForPreviewAction(vm)()
            }) { Icon(Icons.Default.Stop, "Остановить запись", tint = RecordingRed) }
        } else {
            IconButton({
                // Playback is stopped before discarding, so the player is not left on a removed
                // preview.
                stopPreviewPlayback()
                DiscardVoicePreviewAction(vm)()
            }) { CancelRecordingIcon() }
            // Shows pause only when the player is on this preview and actually playing.
            val playing = playback.attachmentId == previewAttachment.id && playback.isPlaying
            IconButton({ vm.playAudio(previewAttachment) }) {
                Icon(if (playing) Icons.Default.Pause else Icons.Default.PlayArrow, if (playing) "Пауза" else "Прослушать", tint = migBlue)
            }
            Text("Голосовое сообщение", Modifier.weight(1f), maxLines = 1)
        }
        // Send is offered in both states. It unlocks, stops any preview playback and then sends
        // the voice message.
        IconButton({
            voiceLocked.value = false
            stopPreviewPlayback()
            vm.sendVoice(context)
        }) { ComposerSendIcon() }
    }
}
