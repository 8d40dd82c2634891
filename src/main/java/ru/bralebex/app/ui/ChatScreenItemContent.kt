/*
 * Draws one row of the pinned-messages list: a date chip when the day changes, then a message
 * bubble flagged as pinned. Each bubble callback is built with remember, keyed on the values it
 * captures, and then passed to TelegramMessageBubble. Several callbacks write into MutableState
 * holders owned by the caller, such as the reply target, the context-menu message and the viewed
 * attachment. Swipe and long-press first close the pinned list by setting showPinnedMessages to
 * false and then hand the message on.
 */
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
import ru.bralebex.app.model.Attachment
import ru.bralebex.app.model.Chat
import ru.bralebex.app.model.Message

/**
 * index must be the position of message within pinnedMessages, because the previous row is read as
 * pinnedMessages[index - 1].
 */
@Composable
internal fun LazyItemScope.PinnedMessageItem(
    index: Int,
    message: Message,
    pinnedMessages: List<Message>,
    vm: BralebexVm,
    chat: Chat,
    messageTextSizeSp: Float,
    messageCornerRadiusDp: Float,
    highlightedMessageId: MutableState<String?>,
    showPinnedMessages: MutableState<Boolean>,
    replyingMessage: MutableState<Message?>,
    contextMessage: MutableState<Message?>,
    viewingAttachment: MutableState<Attachment?>,
    searchInChat: MutableState<Boolean>,
    chatQuery: MutableState<String>,
    audioAttachments: List<Attachment>,
    chatScope: CoroutineScope,
    haptic: HapticFeedback,
    context: Context,
) {
    // Date chip before the first message and whenever the day changes
    val previous = pinnedMessages.getOrNull(index - 1)
    // With index 0, getOrNull(-1) would give null, but the index check decides first; with index
    // 3, a chip appears only if items 2 and 3 have different day keys.
    if (index == 0 || messageDayKey(previous) != messageDayKey(message)) {
        DateChip(messageDateLabel(message))
    }
    val fromMe = message.sender_id == vm.myUserId
    // Sender names are shown only in group chats and never on the user's own messages.
    val showName = chat.type == "group" && !fromMe
    val accessToken = vm.accessToken
    val highlighted = highlightedMessageId.value == message.id
    val cbPinnedOpen = remember(vm) { vm::makePinnedMessageVisible }
    val cbReplyOpen = remember(vm) {
        { replyToId: String ->
            vm.jumpToMessage(replyToId)
            // Ends with Unit so the lambda is (String) -> Unit whatever jumpToMessage returns.
            // The same holds for the other trailing Unit lines.
            Unit
        }
    }
    // Tapping a hashtag switches on in-chat search and sets the tag text as the query.
    val cbSearchText = remember {
        { text: String ->
            searchInChat.value = true
            chatQuery.value = text
        }
    }
    val cbImageOpen = remember(viewingAttachment) {
        { att: Attachment ->
            chatScreenOpenImage(viewingAttachment, att)
            Unit
        }
    }
    // The attachment is opened on the IO dispatcher inside chatScope, so the tap returns at once;
    // the whole audioAttachments list is passed along with the tapped item.
    val cbAudioOpen = remember(audioAttachments, chatScope, vm, context) {
        { att: Attachment ->
            chatScope.launch(Dispatchers.IO) {
                openAttachment(vm, context, att, audioAttachments, chatScope)
            }
            Unit
        }
    }
    val cbDocumentOpen = remember(vm, context) { DownloadAttachment(vm, context) }
    // Keyed on message, so the lambda is rebuilt and replies to the message this row now shows.
    val cbSwipeReply = remember(replyingMessage, message, showPinnedMessages) {
        {
            showPinnedMessages.value = false
            replyingMessage.value = message
            Unit
        }
    }
    // Haptic feedback fires first, then the pinned list closes, then the message becomes the
    // context target.
    val cbLongPress = remember(haptic, contextMessage, message, showPinnedMessages) {
        {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            showPinnedMessages.value = false
            contextMessage.value = message
            Unit
        }
    }
    // Unlike cbImageOpen, this writes the attachment straight into viewingAttachment without
    // calling chatScreenOpenImage.
    val cbViewAttachment = remember(viewingAttachment) {
        { att: Attachment -> viewingAttachment.value = att }
    }
    val cbDownload = remember(vm, context) {
        { att: Attachment ->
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
    // pinned is fixed to true here because every row in this list is a pinned message.
    TelegramMessageBubble(
        message = message,
        isMine = fromMe,
        showGroupSender = showName,
        pinned = true,
        myToken = accessToken,
        messageTextSizeSp = messageTextSizeSp,
        messageCornerRadiusDp = messageCornerRadiusDp,
        highlighted = highlighted,
        onOpenPinned = cbPinnedOpen,
        onOpenReply = cbReplyOpen,
        onHashtagClick = cbSearchText,
        onOpenImage = cbImageOpen,
        onToggleAudio = cbAudioOpen,
        onOpenDocument = cbDocumentOpen,
        onSwipeReply = cbSwipeReply,
        onLongClick = cbLongPress,
        onAttachmentClick = cbViewAttachment,
        onDownload = cbDownload,
        onReactionClick = cbReaction,
    )
}
