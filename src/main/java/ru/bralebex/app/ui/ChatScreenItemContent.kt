package ru.bralebex.app.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Chat
import ru.bralebex.app.model.Message

@Composable
private fun LazyItemScope.MessageLazyItem(
    index: Int,
    message: Message,
    pinnedMessages: List<Message>,
    vm: BralebexVm,
    chat: Chat,
    messageTextSizeSp: Float,
    messageCornerRadiusDp: Float,
    highlightedMessageId: MutableState<Long?>,
    showPinnedMessages: MutableState<Boolean>,
    viewingAttachment: MutableState<ChatMessageAttachment?>,
    searchInChat: MutableState<Boolean>,
    chatQuery: MutableState<String>,
    audioAttachments: List<ChatMessageAttachment>,
    chatScope: CoroutineScope,
    haptic: HapticFeedback,
    context: Context,
) {
    // Date chip before the first message and whenever the day changes
    val previous = pinnedMessages.getOrNull(index - 1)
    // getOrNull yields null for the first item, so index 0 is tested on its own. After that, a
    // chip appears whenever this message's day key differs from the previous entry in
    // pinnedMessages.
    if (index == 0 || messageDayKey(previous) != messageDayKey(message)) {
        DateChip(messageDateLabel(message))
    }
    val fromMe = message.sender_id == vm.myUserId
    val showName = chat.type == "group" && !fromMe
    val accessToken = vm.accessToken
    val highlighted = highlightedMessageId.value == message.id
    val cbPinnedOpen = remember(vm) { vm::openPinnedMessage }
    val cbReplyOpen = remember(vm) {
        { replyToId: Long ->
            vm.openReplyReference(replyToId)
            // Ends with Unit so the lambda is (Long) -> Unit whatever openReplyReference returns.
            // The same holds for the other trailing Unit lines.
            Unit
        }
    }
    // Has no keys, so it keeps writing to the MutableState objects seen on first composition.
    val cbSearchText = remember {
        { text: String ->
            searchInChat.value = true
            chatQuery.value = text
        }
    }
    val cbImageOpen = remember(vm, this, context) {
        { att: ChatMessageAttachment ->
            chatScreenOpenImage(vm, this@MessageLazyItem, context, att)
            Unit
        }
    }
    val cbAudioOpen = remember(audioAttachments, chatScope, vm, context) {
        { att: ChatMessageAttachment ->
            chatScope.launch(Dispatchers.IO) {
                openAttachment(vm, context, att, audioAttachments, chatScope)
            }
            Unit
        }
    }
    val cbDocumentOpen = remember(vm) { vm::openDocumentAttachment }
    // Keyed on message so a recycled item replies to its current message. The pinned list closes
    // before the reply starts.
    val cbSwipeReply = remember(vm, message, showPinnedMessages) {
        {
            showPinnedMessages.value = false
            vm.beginReply(message)
            Unit
        }
    }
    val cbLongPress = remember(haptic, vm, message, showPinnedMessages) {
        {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            showPinnedMessages.value = false
            vm.openMessageMenu(message)
            Unit
        }
    }
    val cbViewAttachment = remember(viewingAttachment) {
        { att: ChatMessageAttachment -> viewingAttachment.value = att }
    }
    // The explicit suspend function type is needed because a lambda literal alone would infer a
    // non-suspend type.
    val cbCopyImage = remember<suspend (ChatMessageAttachment) -> Unit>(vm) {
        { att -> vm.copyImageToClipboard(att) }
    }
    val cbSaveImage = remember<suspend (ChatMessageAttachment) -> Unit>(vm) {
        { att -> vm.saveChatImage(att) }
    }
    val cbDownload = remember(vm, context) {
        { att: ChatMessageAttachment ->
            vm.downloadAttachment(context, att)
            Unit
        }
    }
    val cbReaction = remember(vm, message) {
        { emoji: String ->
            vm.toggleReaction(message, emoji)
            Unit
        }
    }
    TelegramMessageBubble(
        message,
        fromMe,
        showName,
        true,
        accessToken,
        messageTextSizeSp,
        messageCornerRadiusDp,
        highlighted,
        cbPinnedOpen,
        cbReplyOpen,
        cbSearchText,
        cbImageOpen,
        cbAudioOpen,
        cbDocumentOpen,
        cbSwipeReply,
        cbLongPress,
        cbViewAttachment,
        cbCopyImage,
        cbSaveImage,
        cbDownload,
        cbReaction
    )
}
