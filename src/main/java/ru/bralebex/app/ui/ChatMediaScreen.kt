/*
 * Gathers what the chat's loaded messages hold into three tabs: pictures and videos in a
 * three-column grid, other attachments in a list, and messages whose text has a URL. Messages come
 * from vm.messages where local_state is null. Each attachment is paired with its message, and
 * these pairs feed keyed lazy items drawn by helper types. jumpCandidateMessageId is shared with
 * those helpers. Once it is set, a dialog appears whose confirm clears it and passes the id to
 * onJump. AttachmentViewer shows one attachment full screen in a Dialog, loading a picture from
 * its local uri or from the vm's stream url, and offers download for any kind.
 */
package ru.bralebex.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.migBlue
import ru.bralebex.app.model.Attachment
import ru.bralebex.app.model.Message

// The chat's media, files and links (from the chat menu), and the attachment viewer.

private val mediaTabs = listOf("Медиа", "Файлы", "Ссылки")

/**
 * The loaded messages' pictures and videos (a grid), other files and links. A tap opens the item,
 * a long press offers to jump to its message: [onJump] gets the message id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatMediaScreen(vm: BralebexVm, onOpenAttachment: (Attachment) -> Unit, onJump: (String) -> Unit, onBack: () -> Unit) {
    // slots is only a short local alias for MainScreenLabels, whose members supply titles, icons
    // and labels below.
    val slots = MainScreenLabels
    val context = LocalContext.current
    val jumpCandidateMessageId = remember { mutableStateOf<String?>(null) }
    // The tab index uses rememberSaveable, so it survives a configuration change, unlike the jump
    // candidate above.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    val loaded = vm.messages.filter { it.local_state == null }
    // remember compares its key with equals, and a List compares by content. So the fresh list
    // from filter on each recomposition reuses these pairs unless an element compares unequal.
    // Each attachment is one (message, attachment) pair, so a message with three pictures gives
    // three cells.
    val media = remember(loaded) { loaded.flatMap { m -> m.attachments.filter(::isVisualMedia).map { m to it } } }
    val files = remember(loaded) { loaded.flatMap { m -> m.attachments.filterNot(::isVisualMedia).map { m to it } } }
    // At most one link per message: only the first URL in its text is kept.
    val links = remember(loaded) { loaded.mapNotNull { m -> firstUrlOf(m.content)?.let { m to it } } }
    BackHandler(onBack = onBack)
    Scaffold(
        topBar = { TopAppBar(title = slots.mediaScreenTitle, navigationIcon = { IconButton(onBack, content = slots.mediaScreenCloseIcon) }) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            TabRow(tab) {
                mediaTabs.forEachIndexed { index, title -> Tab(tab == index, { tab = index }, text = { Text(title) }) }
            }
            when (tab) {
                // Three fixed columns, every cell spanning one column and sharing the content type
                // "media".
                0 -> LazyVerticalGrid(
                    GridCells.Fixed(3),
                    Modifier.fillMaxSize().testTag("mediaGrid"),
                    contentPadding = PaddingValues(2.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    items(
                        media.size,
                        ItemKeyFunction(::mediaItemKey, media),
                        ItemSpanFunction({ GridItemSpan(1) }, media),
                        ItemContentTypeFunction({ "media" }, media),
                    ) { GridItemContent(media, vm.accessToken, onOpenAttachment, jumpCandidateMessageId)(this, it) }
                }
                1 -> LazyColumn(Modifier.fillMaxSize()) {
                    // The files and links tabs show a placeholder item when empty; the media grid
                    // has none, so an empty media tab stays blank.
                    if (files.isEmpty()) item(key = "none") { NothingFoundItem() }
                    items(files.size, ChatMediaAttachmentItemKey(::mediaItemKey, files), ChatMediaAttachmentItemContentType(ChatMediaAttachmentItemNoValue, files)) {
                        ChatMediaAttachmentItemContent(files, onOpenAttachment, jumpCandidateMessageId, DownloadAttachment(vm, context))(this, it)
                    }
                }
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    if (links.isEmpty()) item(key = "none") { NothingFoundItem() }
                    // Link keys are the message id alone, which is unique here because each
                    // message adds at most one link.
                    items(links.size, ChatMediaTextItemKey({ it.first.id }, links), ChatMediaTextItemContentType(ChatMediaTextItemNoValue, links)) {
                        ChatMediaTextItemContent(links, jumpCandidateMessageId)(this, it)
                    }
                }
            }
        }
    }
    jumpCandidateMessageId.value?.let { messageId ->
        AlertDialog(
            onDismissRequest = { jumpCandidateMessageId.value = null },
            title = slots.jumpToMessageTitle,
            text = slots.jumpToMessageText,
            confirmButton = {
                TextButton({
                    // The candidate is cleared before onJump runs, so the dialog is gone whatever
                    // the jump does.
                    jumpCandidateMessageId.value = null
                    onJump(messageId)
                }, content = slots.jumpToMessageConfirmLabel)
            },
            dismissButton = { TextButton({ jumpCandidateMessageId.value = null }, content = slots.jumpToMessageCancelLabel) },
        )
    }
}

private fun isVisualMedia(attachment: Attachment) = isImageAttachment(attachment) || isVideoAttachment(attachment)

/**
 * Items must be (Message, Attachment) pairs, or the casts throw. The key "messageId:attachmentId"
 * keeps two messages carrying the same attachment id apart.
 */
private fun mediaItemKey(item: Any): Any {
    val (message, attachment) = item as Pair<*, *>
    return "${(message as Message).id}:${(attachment as Attachment).id}"
}

/**
 * The attachment viewer over the chat: a picture full screen (copy, save to Downloads), any other
 * file as a card with its name, size and download.
 */
@Composable
fun AttachmentViewer(vm: BralebexVm, attachment: Attachment, onClose: () -> Unit) {
    val slots = MainScreenLabels
    val context = LocalContext.current
    // One download handler is kept per vm and context pair, and both the button and the top bar
    // use it.
    val download = remember(vm, context) { DownloadAttachment(vm, context) }
    Dialog(onClose, DialogProperties(usePlatformDefaultWidth = false)) {
        CompositionLocalProvider(LocalContentColor provides Color.White) {
            Box(Modifier.fillMaxSize().background(Color.Black).testTag("attachmentViewer")) {
                if (isImageAttachment(attachment)) {
                    // The picture address starts as the attachment's local uri and resets when
                    // another attachment is shown.
                    var url by remember(attachment.id) { mutableStateOf(attachment.local_uri) }
                    LaunchedEffect(attachment.id) {
                        // The vm is asked for a stream url only when there is no local uri. A
                        // failure becomes null, and then no image is drawn, leaving the black
                        // background and the top bar.
                        if (url == null) url = runCatching { vm.attachmentStreamUrl(attachment) }.getOrNull()
                    }
                    url?.let { AsyncImage(it, attachment.original_name, Modifier.fillMaxSize(), contentScale = ContentScale.Fit) }
                } else {
                    Column(Modifier.align(Alignment.Center).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(Modifier.size(64.dp).clip(CircleShape).background(migBlue), contentAlignment = Alignment.Center) {
                            slots.viewerFileIcon()
                        }
                        Spacer(Modifier.height(12.dp))
                        AttachmentNameText(attachment)
                        AttachmentSizeText(attachment)
                        Spacer(Modifier.height(12.dp))
                        Button(AttachmentDownloadClick(download, attachment)) {
                            slots.downloadButtonIcon()
                            Spacer(Modifier.width(8.dp))
                            slots.downloadButtonLabel(this)
                        }
                    }
                }
                // The control row comes after the content in the Box, so it is drawn over the
                // picture.
                Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClose, content = slots.viewerCloseIcon)
                    Spacer(Modifier.weight(1f))
                    // Copying is offered only for pictures, while the download button is shown for
                    // every attachment.
                    if (isImageAttachment(attachment)) {
                        IconButton({ vm.copyImageToClipboard(context, attachment) }) {
                            Icon(Icons.Default.ContentCopy, "Копировать изображение", tint = Color.White)
                        }
                    }
                    IconButton(AttachmentDownloadClick(download, attachment), content = slots.viewerDownloadIcon)
                }
            }
        }
    }
}
