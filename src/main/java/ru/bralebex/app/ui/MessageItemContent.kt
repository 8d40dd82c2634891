/*
 * Renders one chat message as a TelegramMessageBubble and wires each of its callbacks to
 * view-model actions or to Compose state owned by the caller. The class keeps no state of its own.
 * Selection, reply target, context menu, viewed attachment and in-chat search all live in
 * MutableState objects passed in, so every message item reads and writes the same ones. Each
 * callback is wrapped in remember, keyed on what it captures, so it is rebuilt only when one of
 * those keys changes.
 */
package ru.bralebex.app.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Attachment
import ru.bralebex.app.model.Chat
import ru.bralebex.app.model.Message

/**
 * displayed must be the same list that listState renders, because an index found in displayed is
 * scrolled to as a list position.
 */
internal class MessageItemContent(
    private val message: Message,
    private val vm: BralebexVm,
    private val chat: Chat,
    private val messageTextSizeSp: Float,
    private val messageCornerRadiusDp: Float,
    private val displayed: List<Message>,
    private val listState: LazyListState,
    private val context: Context,
    private val audioAttachments: List<Attachment>,
    private val chatScope: CoroutineScope,
    private val selectionMode: Boolean,
    private val selectedMessageIds: MutableState<Set<String>>,
    private val replyingMessage: MutableState<Message?>,
    private val contextMessage: MutableState<Message?>,
    private val haptic: HapticFeedback,
    private val viewingAttachment: MutableState<Attachment?>,
    private val highlightedMessageId: MutableState<String?>,
    private val searchInChat: MutableState<Boolean>,
    private val chatQuery: MutableState<String>,
) {
    @Composable
    fun Content() {
        // Own messages never show a group sender name, since showGroupSender also requires the
        // sender to differ from the current user.
        val isMine = message.sender_id == vm.myUserId
        val showGroupSender = chat.type == "group" && message.sender_id != vm.myUserId
        // Checked against the view model's pinned ids on every recomposition, so the pin mark
        // follows changes to that set.
        val pinned = message.id in vm.pinnedMessageIds
        TelegramMessageBubble(
            message = message,
            isMine = isMine,
            showGroupSender = showGroupSender,
            pinned = pinned,
            myToken = vm.accessToken,
            messageTextSizeSp = messageTextSizeSp,
            messageCornerRadiusDp = messageCornerRadiusDp,
            highlighted = highlightedMessageId.value == message.id,
            onOpenThread = remember(vm) { vm::openThread },
            onJumpToMessage = remember(vm) { { vm.jumpToMessage(it) } },
            onJumpToSearchResult = remember {
                {
                    // Leaving search resets both the search flag and the query together.
                    searchInChat.value = false
                    chatQuery.value = ""
                }
            },
            onScrollToMessage = remember(vm, displayed, listState, chatScope, context) {
                { targetId ->
                    val index = displayed.indexOfFirst { it.id == targetId }
                    // indexOfFirst returns -1 when the target is absent, so a toast is shown
                    // instead of scrolling; with ids [a, b, c] and target c, it scrolls to item 2.
                    if (index >= 0) chatScope.launch { listState.scrollToItem(index) }
                    else context.toast("Сообщение ещё не загружено")
                }
            },
            onToggleAudioAttachment = remember(audioAttachments, chatScope, vm, context) {
                { attachment ->
                    if (audioAttachments.isEmpty()) {
                        // With no chat-wide audio list, playback goes straight to the view model;
                        // otherwise the list is handed on for playback.
                        vm.playAudio(attachment)
                    } else {
                        chatScope.launch {
                            // runCatching turns any failure while resolving into a null uri, which
                            // is still passed to startAttachmentPlayback.
                            val uri = runCatching { vm.resolveAudioUri(attachment) }.getOrNull()
                            // A false result from starting playback is reported to the user as a
                            // toast.
                            if (!context.startAttachmentPlayback(attachment, uri, audioAttachments, vm)) {
                                context.toast("Звуковое вложение недоступно")
                            }
                        }
                    }
                }
            },
            onToggleAudio = remember(vm) { vm::playAudio },
            onRequestVideoStream = remember(selectionMode, message, vm, selectedMessageIds) {
                // Keyed on selectionMode and the selection state as well, so the resolver is
                // rebuilt whenever selection mode changes.
                ResolveAttachmentUrl(selectionMode, message, vm, selectedMessageIds)
            },
            onDownload = remember(vm, context) { DownloadAttachment(vm, context) },
            onLinkClick = remember(vm, context) { OpenLink(vm, context) },
            onMentionClick = remember(vm) { OpenMentionProfile(vm) },
            onHashtagClick = remember(searchInChat, chatQuery) { HashtagSearch(searchInChat, chatQuery) },
            loadLinkPreview = remember(vm) { LoadLinkPreviewAction(vm) },
            // Tapping someone else's message starts a reply, tapping an own one opens its context menu
            onClick = remember(selectionMode, selectedMessageIds, message, vm, replyingMessage, contextMessage) {
                {
                    // Order matters. Selection mode is checked first, so a failed message is
                    // toggled rather than retried. The failed check comes before the sender check,
                    // so an own failed message is retried instead of opening the context menu.
                    when {
                        selectionMode -> selectedMessageIds.toggleSelection(message)
                        message.local_state == "failed" -> vm.retryPendingMessage(message)
                        message.sender_id != vm.myUserId -> replyingMessage.value = message
                        else -> contextMessage.value = message
                    }
                }
            },
            onLongClick = remember(haptic, selectedMessageIds, message) {
                {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    // A long press toggles selection even outside selection mode, which is how
                    // selection starts.
                    selectedMessageIds.toggleSelection(message)
                }
            },
            onAttachmentClick = remember(selectionMode, selectedMessageIds, message, vm, viewingAttachment) {
                { attachment ->
                    when {
                        selectionMode -> selectedMessageIds.toggleSelection(message)
                        // Failed messages retry on an attachment tap, pending ones ignore it, and
                        // only settled messages open the viewer.
                        message.local_state == "failed" -> vm.retryPendingMessage(message)
                        message.local_state == "pending" -> Unit
                        else -> viewingAttachment.value = attachment
                    }
                }
            },
            onReactionClick = remember(selectionMode, selectedMessageIds, message, vm) {
                { emoji ->
                    if (selectionMode) selectedMessageIds.toggleSelection(message)
                    else vm.removeReaction(message, emoji)
                }
            },
            onReactionLongPress = remember(selectionMode, selectedMessageIds, message, vm) {
                { _ ->
                    if (selectionMode) selectedMessageIds.toggleSelection(message)
                    else vm.loadReactions(message)
                }
            },
            onEditMessage = remember(selectionMode, selectedMessageIds, message, vm, context) {
                { text ->
                    if (selectionMode) selectedMessageIds.toggleSelection(message)
                    else vm.editMessage(context, message, text)
                }
            },
            onAddReaction = remember(selectionMode, selectedMessageIds, message, vm) {
                { emoji ->
                    if (selectionMode) selectedMessageIds.toggleSelection(message)
                    else vm.addReaction(message, emoji)
                }
            },
        )
    }
}
