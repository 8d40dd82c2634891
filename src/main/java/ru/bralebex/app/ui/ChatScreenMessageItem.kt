/*
 * Draws one entry of the chat screen's message list. It shows a date chip when the day changes,
 * then a new-messages chip at the unread boundary, then the message inside a SelectionMessageRow
 * that handles selection and reply clicks. The screen's shared MutableState holders are passed in
 * once and handed on to MessageItemContent, so a change made from any row, such as selecting or
 * replying, is seen across the screen. The invoke operator takes a LazyItemScope and an index,
 * which fits a lazy list item callback.
 */
package ru.bralebex.app.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlinx.coroutines.CoroutineScope
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Attachment
import ru.bralebex.app.model.Chat
import ru.bralebex.app.model.Message

internal class ChatScreenMessageItem(
    private val items: List<Message>,
    private val displayed: List<Message>,
    private val vm: BralebexVm,
    private val selectionMode: Boolean,
    private val selectedMessageIds: MutableState<Set<String>>,
    private val replyingMessage: MutableState<Message?>,
    private val searchInChat: MutableState<Boolean>,
    private val chat: Chat,
    private val messageTextSizeSp: Float,
    private val messageCornerRadiusDp: Float,
    private val context: Context,
    private val audioAttachments: List<Attachment>,
    private val chatScope: CoroutineScope,
    private val contextMessage: MutableState<Message?>,
    private val haptic: HapticFeedback,
    private val viewingAttachment: MutableState<Attachment?>,
    private val highlightedMessageId: MutableState<String?>,
    private val chatQuery: MutableState<String>,
    private val listState: LazyListState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, messageIndex: Int) {
        val message = items[messageIndex]
        // previous is null for the first row, and the messageIndex == 0 test then shows the date
        // chip before messageDayKey compares anything.
        val previous = displayed.getOrNull(messageIndex - 1)
        // A date chip starts each new day of messages
        if (messageIndex == 0 || messageDayKey(previous) != messageDayKey(message)) {
            DateChip(messageDateLabel(message))
        }
        // The new-messages chip is hidden while searching within the chat. Otherwise
        // isNewMessageDividerPosition places it using the displayed list, vm.newMessagesBoundaryAt
        // and the current user's id.
        if (
            !searchInChat.value &&
            vm.newMessagesDividerVisible &&
            isNewMessageDividerPosition(
                messages = displayed,
                index = messageIndex,
                boundaryAt = vm.newMessagesBoundaryAt,
                myUserId = vm.myUserId,
            )
        ) {
            NewMessagesChip()
        }
        // Read from the shared set on each composition, so toggling a selection recomposes this
        // row with the new value.
        val selected = message.id in selectedMessageIds.value
        SelectionMessageRow(
            selectionMode = selectionMode,
            selected = selected,
            onSelectionClick = remember(selectedMessageIds, message) {
                // remember, keyed on the state holder and the message, keeps one action object
                // while the row shows the same message and builds a new one when the message
                // changes.
                ToggleSelectionAction(message, selectedMessageIds)
            },
            onReplyClick = remember(replyingMessage, message) {
                SetReplyingMessageAction(message, replyingMessage)
            },
            content = {
                MessageItemContent(
                    message = message,
                    vm = vm,
                    chat = chat,
                    messageTextSizeSp = messageTextSizeSp,
                    messageCornerRadiusDp = messageCornerRadiusDp,
                    displayed = displayed,
                    listState = listState,
                    context = context,
                    audioAttachments = audioAttachments,
                    chatScope = chatScope,
                    selectionMode = selectionMode,
                    selectedMessageIds = selectedMessageIds,
                    replyingMessage = replyingMessage,
                    contextMessage = contextMessage,
                    haptic = haptic,
                    viewingAttachment = viewingAttachment,
                    highlightedMessageId = highlightedMessageId,
                    searchInChat = searchInChat,
                    chatQuery = chatQuery
                ).Content()
            }
        )
    }
}
