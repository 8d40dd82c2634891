package ru.bralebex.app.ui

import ru.bralebex.app.model.Attachment
import ru.bralebex.app.model.Message

/**
 * Turns a per-pair key function into an index-based key for a lazy list, looking the pair up in
 * items.
 */
class ChatMediaAttachmentItemKey(
    public val key: (Pair<Message, Attachment>) -> Any,
    public val items: List<Pair<Message, Attachment>>,
) : Function1<Int, Any> {
    public override operator fun invoke(index: Int): Any = key(items.get(index))
}
