/*
 * Draws one chat message as a Compose bubble and sends each tap inside it to the caller's
 * callbacks. TelegramMessageBubble picks the colour and side, then stacks, in order, the sender
 * name, ReplyHeader, one block per attachment chosen by type, MessageText, LinkPreviewBlock, the
 * reaction chips and MetaLine. TokenRegex is shared: firstUrlOf takes its first URL group to
 * choose the link to preview, and MessageText uses it to split the same text into plain runs and
 * clickable links. Audio rows all read the shared BralebexAudioPlayer state, while inline video
 * builds its own ExoPlayer for each bubble.
 */
package ru.bralebex.app.ui

import android.view.TextureView
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddReaction
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.pointerInput
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import ru.bralebex.app.data.BralebexMediaCache
import coil3.compose.AsyncImage
import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
import coil3.request.ImageRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import ru.bralebex.app.data.BralebexAudioPlayer
import ru.bralebex.app.migBlue
import ru.bralebex.app.model.Attachment
import ru.bralebex.app.model.LinkPreview
import ru.bralebex.app.model.Message
import ru.bralebex.app.model.ReplyPreview

/**
 * Background of bubbles where isMine is true. A standalone emoji message overrides it with
 * transparent.
 */
private val MineBubble = Color(0xFFE3F4FD)
private val OtherBubble = Color.White
/**
 * Text colour for message bodies, link-preview descriptions and audio titles.
 */
private val BubbleInk = Color(0xFF1B1F23)
/**
 * Emoji offered, in this order, by the add-reaction menu in MetaLine. The list is internal, so
 * code elsewhere in the module can also read it.
 */
internal val QuickReactions = listOf("👍", "❤️", "😂", "😮", "😢", "🔥")

/** Links, @mentions and #hashtags inside message text. */
private val TokenRegex = Regex("""(https?://[^\s<>"]+|www\.[^\s<>"]+)|(@[A-Za-z0-9_]{2,})|(#[\p{L}\p{N}_]+)""")

/** The first link of [text], with trailing punctuation dropped and "https://" added to "www." links. */
internal fun firstUrlOf(text: String): String? =
    TokenRegex.findAll(text).firstNotNullOfOrNull { it.groups[1]?.value }?.let(::normalizeUrl)

private fun normalizeUrl(raw: String): String {
    val trimmed = raw.trimEnd('.', ',', ';', ':', '!', '?', ')', ']', '\'', '"')
    return if (trimmed.startsWith("www.")) "https://$trimmed" else trimmed
}

/**
 * One chat message, Telegram style: aligned right when [isMine], with the group sender, the reply
 * header, attachments, text (links, @mentions and #hashtags are clickable), a preview of the first
 * link, reactions, and a meta line (pinned, "изменено", time, pending/failed).
 *
 * Callbacks (all optional except the data):
 * - a tap on the bubble calls [onOpenPinned] when given (pinned list), else [onClick]; a long press
 *   calls [onLongClick]; a swipe to the right calls [onSwipeReply] when given.
 * - a tap on the reply header calls [onJumpToSearchResult], then the first given of [onOpenReply]
 *   (reply id), [onOpenThread] (this message), [onScrollToMessage] (reply id), [onJumpToMessage].
 * - a tap on a reaction chip calls [onReactionClick] for my reaction, else [onAddReaction] when
 *   given (else [onReactionClick]); a long press calls [onReactionLongPress]. The add-reaction icon
 *   in the meta line offers quick reactions through [onAddReaction].
 * - images: [onOpenImage], else [onAttachmentClick]; videos: [onAttachmentClick], and the play
 *   button plays the video inline when [onRequestVideoStream] is given; files: [onOpenDocument],
 *   else [onAttachmentClick], and [onDownload]; audio and voice: the play button pauses/resumes
 *   the playing one, else [onToggleAudioAttachment], [onToggleAudio] or, failing both, plays the
 *   stream from [onRequestAudioStream].
 * - [onEditMessage] is not called by the bubble (editing goes through the screen's dialog).
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
internal fun TelegramMessageBubble(
    message: Message,
    isMine: Boolean,
    showGroupSender: Boolean,
    pinned: Boolean,
    myToken: String?,
    messageTextSizeSp: Float,
    messageCornerRadiusDp: Float,
    highlighted: Boolean,
    modifier: Modifier = Modifier,
    onOpenThread: ((Message) -> Unit)? = null,
    onOpenReply: ((String) -> Unit)? = null,
    onOpenPinned: ((Message) -> Unit)? = null,
    onJumpToMessage: (String) -> Unit = {},
    onJumpToSearchResult: () -> Unit = {},
    onScrollToMessage: ((String) -> Unit)? = null,
    onHashtagClick: (String) -> Unit = {},
    onMentionClick: (String) -> Unit = {},
    onLinkClick: ((String) -> Unit)? = null,
    loadLinkPreview: (suspend (String) -> LinkPreview?)? = null,
    onAttachmentClick: (Attachment) -> Unit = {},
    onOpenImage: ((Attachment) -> Unit)? = null,
    onOpenDocument: ((Attachment) -> Unit)? = null,
    onDownload: ((Attachment) -> Unit)? = null,
    onToggleAudio: ((Attachment) -> Unit)? = null,
    onToggleAudioAttachment: ((Attachment) -> Unit)? = null,
    onRequestAudioStream: (suspend (Attachment) -> String?)? = null,
    onRequestVideoStream: (suspend (Attachment) -> String?)? = null,
    onClick: () -> Unit = {},
    onLongClick: () -> Unit = {},
    onSwipeReply: (() -> Unit)? = null,
    onReactionClick: (String) -> Unit = {},
    onReactionLongPress: (String) -> Unit = {},
    onAddReaction: ((String) -> Unit)? = null,
    @Suppress("UNUSED_PARAMETER") onEditMessage: ((String) -> Unit)? = null,
) {
    val uriHandler = LocalUriHandler.current
    // With no onLinkClick, links open through the platform URI handler. runCatching drops any
    // failure to open, so a URL that no app can handle does nothing instead of throwing out of the
    // click.
    val openLink: (String) -> Unit = onLinkClick ?: { url -> runCatching { uriHandler.openUri(url) } }
    val shape = RoundedCornerShape(messageCornerRadiusDp.dp)
    val text = message.content
    // Only a bare message counts as standalone emoji: no attachments, no reply, and text that
    // isStandaloneEmojiMessage accepts. Such a message gets no bubble colour and is drawn at three
    // times the text size below.
    val standaloneEmoji = message.attachments.isEmpty() && message.reply_to == null && isStandaloneEmojiMessage(text)
    val background = when {
        standaloneEmoji -> Color.Transparent
        isMine -> MineBubble
        else -> OtherBubble
    }
    // The outer Box fills the row, so the highlight tint covers the whole width while the bubble
    // stays on its side through contentAlignment.
    Box(
        modifier
            .fillMaxWidth()
            .background(if (highlighted) migBlue.copy(alpha = 0.18f) else Color.Transparent)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        contentAlignment = if (isMine) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // SwipeToReplyBox gets onSwipeReply as it is, null included, and wraps the whole bubble.
        SwipeToReplyBox(onSwipeReply) {
            // clip comes before background so the colour keeps the rounded corners. Padding comes
            // after combinedClickable, so taps on the padding still reach the bubble. The
            // "bubble:<id>" test tag lets tests find a message by its id.
            Column(
                Modifier
                    .widthIn(max = 300.dp)
                    .clip(shape)
                    .background(background)
                    .testTag("bubble:${message.id}")
                    .combinedClickable(
                        onClick = { onOpenPinned?.invoke(message) ?: onClick() },
                        onLongClick = onLongClick,
                    )
                    .padding(horizontal = 10.dp, vertical = 6.dp),
            ) {
                // The sender line uses TelegramUserDisplayName when the message has a sender, else
                // the fallback "Пользователь".
                if (showGroupSender) {
                    Text(
                        message.sender?.let(TelegramUserDisplayName) ?: "Пользователь",
                        color = migBlue,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                message.reply_to?.let { reply ->
                    ReplyHeader(reply) {
                        // This runs first on every tap, whichever branch below is taken.
                        onJumpToSearchResult()
                        // Exactly one branch runs: the first non-null callback in this order wins,
                        // and onJumpToMessage is the default.
                        when {
                            onOpenReply != null -> onOpenReply(reply.id)
                            onOpenThread != null -> onOpenThread(message)
                            onScrollToMessage != null -> onScrollToMessage(reply.id)
                            else -> onJumpToMessage(reply.id)
                        }
                    }
                }
                // Attachments render in list order. The checks run image, video, audio, then file,
                // so an attachment that matches more than one check takes the first match.
                message.attachments.forEach { attachment ->
                    when {
                        // The image click goes to onOpenImage when it is given, else to
                        // onAttachmentClick. OpenImageAttachmentClick binds that callback to this
                        // attachment.
                        isImageAttachment(attachment) -> ImageAttachment(
                            attachment,
                            myToken,
                            OpenImageAttachmentClick(onOpenImage ?: onAttachmentClick, attachment),
                        )
                        // Videos always open through onAttachmentClick. onRequestVideoStream only
                        // decides whether the play button plays the video inline.
                        isVideoAttachment(attachment) -> VideoAttachment(attachment, myToken, onAttachmentClick, onRequestVideoStream)
                        // onToggleAudioAttachment is preferred over onToggleAudio. When both are
                        // null, AudioAttachment falls back to onRequestAudioStream.
                        isAudioAttachment(attachment) -> AudioAttachment(
                            attachment,
                            onToggleAudioAttachment ?: onToggleAudio,
                            onRequestAudioStream,
                            onDownload,
                        )
                        else -> FileAttachment(attachment, onOpenDocument ?: onAttachmentClick, onDownload)
                    }
                }
                // Blank or whitespace-only text draws nothing. Standalone emoji are trimmed so
                // surrounding spaces don't widen them.
                if (text.isNotBlank()) {
                    if (standaloneEmoji) {
                        Text(text.trim(), fontSize = (messageTextSizeSp * 3).sp)
                    } else {
                        MessageText(text, messageTextSizeSp, openLink, onMentionClick, onHashtagClick)
                    }
                }
                // Keyed on text, so the regex scan reruns only when the message text changes, not
                // on every recomposition.
                val firstUrl = remember(text) { firstUrlOf(text) }
                // No preview is shown for messages with a local_state (pending or failed), or when
                // the caller gives no loader.
                if (firstUrl != null && loadLinkPreview != null && message.local_state == null) {
                    LinkPreviewBlock(firstUrl, loadLinkPreview, openLink)
                }
                if (message.reactions.isNotEmpty()) {
                    FlowRow {
                        // A chip shows the count only above one, e.g. "👍 3", while a single
                        // reaction shows just "👍". A tap on someone else's reaction adds it
                        // through onAddReaction when given; my own reaction, or a missing
                        // onAddReaction, goes to onReactionClick.
                        message.reactions.forEach { reaction ->
                            ReactionChip(
                                text = if (reaction.count > 1) "${reaction.reaction} ${reaction.count}" else reaction.reaction,
                                mine = reaction.mine,
                                onClick = {
                                    if (!reaction.mine && onAddReaction != null) onAddReaction(reaction.reaction)
                                    else onReactionClick(reaction.reaction)
                                },
                                onLongClick = { onReactionLongPress(reaction.reaction) },
                            )
                        }
                    }
                }
                // The retry link under a failed message calls the same onClick as a tap on the
                // bubble.
                MetaLine(message, pinned, onAddReaction, onRetry = onClick)
            }
        }
    }
}

/** The quoted message a reply answers: its author and first line, behind a blue bar. */
@Composable
private fun ReplyHeader(reply: ReplyPreview, onClick: () -> Unit) {
    // The order of checks matters: deleted wins over content, content wins over type, and any type
    // not listed shows "Вложение".
    val quote = when {
        reply.deleted -> "Сообщение удалено"
        reply.content.isNotBlank() -> reply.content
        reply.type == "image" -> "Фото"
        reply.type == "video" -> "Видео"
        reply.type == "voice" -> "Голосовое сообщение"
        reply.type == "audio" -> "Аудио"
        else -> "Вложение"
    }
    // height(IntrinsicSize.Min) gives the row the height of the text column, so the 3dp bar's
    // fillMaxHeight matches the quote instead of expanding.
    Row(
        Modifier
            .padding(vertical = 3.dp)
            .height(IntrinsicSize.Min)
            .clip(RoundedCornerShape(4.dp))
            .background(migBlue.copy(alpha = 0.08f))
            .clickable(onClick = onClick),
    ) {
        Box(Modifier.width(3.dp).fillMaxHeight().background(migBlue))
        Column(Modifier.padding(horizontal = 8.dp, vertical = 3.dp)) {
            // The author comes from ReplyUserNameFunction when the reply has a sender, else
            // "Ответ". Both lines are cut to one line with an ellipsis.
            Text(
                reply.sender?.let(ReplyUserNameFunction) ?: "Ответ",
                color = migBlue,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(quote, fontSize = 13.sp, color = SecondaryText, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** Message text with clickable links, @mentions and #hashtags. */
@Composable
private fun MessageText(
    text: String,
    textSizeSp: Float,
    onLinkClick: (String) -> Unit,
    onMentionClick: (String) -> Unit,
    onHashtagClick: (String) -> Unit,
) {
    val linkStyles = TextLinkStyles(SpanStyle(color = migBlue))
    // The string is rebuilt only when the text or one of the three callbacks changes. New callback
    // instances therefore rebuild it.
    val annotated: AnnotatedString = remember(text, onLinkClick, onMentionClick, onHashtagClick) {
        buildAnnotatedString {
            // last is the index just past the last text appended. Skipped matches stay in the
            // pending plain run and are copied by a later substring call.
            var last = 0
            TokenRegex.findAll(text).forEach { match ->
                val start = match.range.first
                // @ and # count only at a word start, so e-mail addresses stay plain text.
                val wordStart = start == 0 || text[start - 1].isWhitespace() || text[start - 1] in "([«\""
                // Group 1 is the URL alternative. A null here means the match is a mention or a
                // hashtag.
                val url = match.groups[1]?.value
                // URLs link at any position. @ and # tokens after a non-separator are skipped, so
                // in "x@ab" the "@ab" match is dropped and the final append copies "x@ab" as plain
                // text.
                if (url == null && !wordStart) return@forEach
                append(text.substring(last, start))
                val token = match.value
                val link = when {
                    url != null -> {
                        // The shown token keeps its original characters, trailing punctuation
                        // included, while the click opens the normalized target.
                        val target = normalizeUrl(url)
                        LinkAnnotation.Clickable("url", linkStyles) { onLinkClick(target) }
                    }
                    // Mention and hashtag callbacks get the name without its leading sign, e.g.
                    // "@anna" passes "anna".
                    token.startsWith("@") -> LinkAnnotation.Clickable("mention", linkStyles) { onMentionClick(token.removePrefix("@")) }
                    else -> LinkAnnotation.Clickable("hashtag", linkStyles) { onHashtagClick(token.removePrefix("#")) }
                }
                withLink(link) { append(token) }
                // range.last is inclusive, hence the +1 to step past the token.
                last = match.range.last + 1
            }
            // Appends whatever follows the last linked token. For text with no tokens this is the
            // whole string.
            append(text.substring(last))
        }
    }
    Text(annotated, fontSize = textSizeSp.sp, color = BubbleInk)
}

/** Loads and shows the preview of [url]; nothing while it loads or when there is none. */
@Composable
private fun LinkPreviewBlock(url: String, loadLinkPreview: suspend (String) -> LinkPreview?, onLinkClick: (String) -> Unit) {
    // Keyed on url, so a new link starts with no preview instead of showing the old one.
    var preview by remember(url) { mutableStateOf<LinkPreview?>(null) }
    // The effect restarts on a new url and is cancelled when the block leaves composition.
    // CancellationException is rethrown so cancellation isn't turned into a null result, while any
    // other failure yields no preview.
    LaunchedEffect(url) {
        preview = try {
            loadLinkPreview(url)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }
    // Nothing is drawn while loading, after a failure, or when the loader returns null.
    val loaded = preview ?: return
    // A preview with neither title nor description is hidden even if it has a domain or image.
    if (loaded.title.isBlank() && loaded.description.isBlank()) return
    Row(
        Modifier
            .padding(top = 4.dp)
            .height(IntrinsicSize.Min)
            .clickable { onLinkClick(url) },
    ) {
        Box(Modifier.width(3.dp).fillMaxHeight().background(migBlue))
        Column(Modifier.padding(start = 8.dp)) {
            if (loaded.domain.isNotBlank()) Text(loaded.domain, color = SecondaryText, fontSize = 12.sp, maxLines = 1)
            if (loaded.title.isNotBlank()) {
                Text(loaded.title, fontWeight = FontWeight.SemiBold, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            } else {
                // Without a title, the URL itself takes the title's place. LinkTextContent returns
                // a composable that is called here.
                LinkTextContent(url)()
            }
            if (loaded.description.isNotBlank()) {
                Text(loaded.description, fontSize = 13.sp, color = BubbleInk, maxLines = 3, overflow = TextOverflow.Ellipsis)
            }
            // The image shows only when absoluteMediaUrl yields a URL for it. Title doubles as its
            // content description.
            absoluteMediaUrl(loaded.image)?.let { image ->
                AsyncImage(
                    image,
                    loaded.title,
                    Modifier.padding(top = 4.dp).fillMaxWidth().height(120.dp).clip(RoundedCornerShape(6.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

/** A Coil request for an attachment preview; our server gets the session token. */
@Composable
private fun rememberPreviewRequest(attachment: Attachment, token: String?): ImageRequest? {
    val context = LocalContext.current
    // Source order: local_uri first, as is. Otherwise thumbnail_url, then
    // "/api/uploads/<id>/thumbnail" for a non-blank id, then url, all passed through
    // absoluteMediaUrl. A null result means no request, and the caller shows only its placeholder.
    val url = attachment.local_uri ?: absoluteMediaUrl(
        attachment.thumbnail_url
            ?: attachment.id.takeIf(String::isNotBlank)?.let { "/api/uploads/$it/thumbnail" }
            ?: attachment.url
    )
    // The request is rebuilt only when the URL or token changes.
    return remember(url, token) {
        url?.let {
            // The bearer header is set only for a non-blank token and a URL that isOwnMediaUrl
            // accepts. Other URLs get an empty header set.
            val bearer = token?.takeIf { t -> t.isNotBlank() && isOwnMediaUrl(it) }
            ImageRequest.Builder(context).data(it).httpHeaders(NetworkHeaders.Builder().apply { bearer?.let { t -> set("Authorization", "Bearer $t") } }.build()).build()
        }
    }
}

/**
 * Width over height, clamped to 0.5..2. For example, 1920x1080 gives about 1.78, and 100x1000
 * gives 0.1, clamped to 0.5. A missing or non-positive side falls back to 4:3.
 */
private fun previewAspect(attachment: Attachment): Float {
    val w = attachment.width ?: 0
    val h = attachment.height ?: 0
    return if (w > 0 && h > 0) (w.toFloat() / h).coerceIn(0.5f, 2f) else 4f / 3f
}

/**
 * Fixed 240dp width with height from previewAspect. The grey background shows while loading or
 * when there is no request, and a tap anywhere opens the image.
 */
@Composable
private fun ImageAttachment(attachment: Attachment, token: String?, onOpen: () -> Unit) {
    val request = rememberPreviewRequest(attachment, token)
    Box(
        Modifier
            .padding(vertical = 3.dp)
            .width(240.dp)
            .aspectRatio(previewAspect(attachment))
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFFE3E6E8))
            .clickable(onClick = onOpen),
    ) {
        if (request != null) AsyncImage(request, attachment.original_name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    }
}

@Composable
private fun VideoAttachment(
    attachment: Attachment,
    token: String?,
    onOpen: (Attachment) -> Unit,
    onRequestVideoStream: (suspend (Attachment) -> String?)?,
) {
    // Keyed on attachment id, so the expanded flag belongs to this attachment. Once set, nothing
    // here resets it while the bubble stays composed.
    val expanded = remember(attachment.id) { mutableStateOf(false) }
    // The inline player replaces the preview only when a stream callback exists. Without one,
    // expanded is never set by the play button.
    if (expanded.value && onRequestVideoStream != null) {
        InlineVideo(attachment, onRequestVideoStream)
        return
    }
    val request = rememberPreviewRequest(attachment, token)
    Box(
        Modifier
            .padding(vertical = 3.dp)
            .width(240.dp)
            .aspectRatio(previewAspect(attachment))
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF2A2F33))
            .clickable { onOpen(attachment) },
    ) {
        if (request != null) AsyncImage(request, attachment.original_name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // The play button handles its own taps. It expands inline playback when possible, while a
        // tap elsewhere on the preview calls onOpen.
        IconButton(
            onClick = { if (onRequestVideoStream != null) expanded.value = true else onOpen(attachment) },
            modifier = Modifier.align(Alignment.Center).size(48.dp),
        ) {
            Icon(Icons.Default.PlayCircle, "Воспроизвести", tint = Color.White, modifier = Modifier.size(40.dp))
        }
        // Duration is in seconds: only positive values show, and formatDuration gets the same unit
        // that the audio row produces by dividing milliseconds by 1000.
        attachment.duration?.takeIf { it > 0 }?.let {
            Text(
                formatDuration(it.toLong()),
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier.align(Alignment.BottomStart).padding(6.dp).background(Color(0x88000000), RoundedCornerShape(4.dp)).padding(horizontal = 4.dp),
            )
        }
    }
}

/**
 * Plays the video in the bubble with its own ExoPlayer (through the app's video cache), released
 * when it leaves the screen.
 */
@OptIn(UnstableApi::class)
@Composable
private fun InlineVideo(attachment: Attachment, onRequestVideoStream: suspend (Attachment) -> String?) {
    // url, loading and err are keyed on the attachment id and handed to loadInlineVideoStream,
    // which sets them. The branches below read them.
    val url: MutableState<String> = remember(attachment.id) { mutableStateOf("") }
    val loading = remember(attachment.id) { mutableStateOf(true) }
    val err = remember(attachment.id) { mutableStateOf<String?>(null) }
    // runCatching turns any exception from requestVideoStream into null before
    // loadInlineVideoStream sees the result.
    LaunchedEffect(attachment.id) {
        // A failed ticket request shows the error in the bubble instead of ending the app.
        loadInlineVideoStream({ runCatching { requestVideoStream(onRequestVideoStream, attachment) }.getOrNull() }, url, loading, err)
    }
    Box(
        Modifier.padding(vertical = 3.dp).width(240.dp).aspectRatio(previewAspect(attachment)).clip(RoundedCornerShape(8.dp)).background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        // Loading wins over error, and the player is built only once neither applies.
        when {
            loading.value -> CircularProgressIndicator(color = Color.White, modifier = Modifier.size(28.dp))
            err.value != null -> Text(err.value.orEmpty(), color = Color.White, fontSize = 13.sp)
            else -> {
                val context = LocalContext.current
                // The player is remembered per stream URL, so a new URL builds a new player. The
                // media source reads through BralebexMediaCache's data source factory.
                val player = remember(url.value) {
                    ExoPlayer.Builder(context)
                        .setMediaSourceFactory(DefaultMediaSourceFactory(context).setDataSourceFactory(BralebexMediaCache.dataSourceFactory(context, false)))
                        .build().apply {
                        // The ticket URL changes each time; the attachment keys the cache.
                        setMediaItem(MediaItem.Builder().setUri(url.value).setCustomCacheKey("attachment:${attachment.id}:video").build())
                        // prepare plus playWhenReady start playback as soon as enough data is
                        // buffered, without a further tap.
                        prepare()
                        playWhenReady = true
                    }
                }
                // Keyed on the player instance, so a replaced player or leaving the screen runs
                // the previous player's dispose result.
                DisposableEffect(player) { ExoPlayerDisposable(player) }
                // The factory attaches the new TextureView to the player once. A tap on the video
                // pauses a playing video and resumes a paused one.
                AndroidView(
                    factory = { TextureView(it).also(player::setVideoTextureView) },
                    modifier = Modifier.fillMaxSize().clickable { if (player.isPlaying) player.pause() else player.play() },
                )
            }
        }
    }
}

@Composable
private fun AudioAttachment(
    attachment: Attachment,
    onToggle: ((Attachment) -> Unit)?,
    onRequestAudioStream: (suspend (Attachment) -> String?)?,
    onDownload: ((Attachment) -> Unit)?,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Every audio row collects the one shared player state, so each recomposes on every position
    // update.
    val playback by BralebexAudioPlayer.state.collectAsState()
    // A row is active when the shared player holds this attachment's id. Only that row shows the
    // pause icon, progress and speed.
    val active = playback.attachmentId == attachment.id
    val playing = active && playback.isPlaying
    // On tap, the active row toggles the shared player. Otherwise onToggle handles it when given,
    // else the stream is requested and played. With none of these, the tap does nothing.
    val onPlay: () -> Unit = {
        when {
            active -> BralebexAudioPlayer.toggle()
            onToggle != null -> onToggle(attachment)
            // The coroutine uses the composition's scope, so it is cancelled if the row leaves the
            // screen. AttachmentAudioPlayback builds a playback action that is then called.
            onRequestAudioStream != null -> scope.launch {
                AttachmentAudioPlayback(attachment, context, { requestAudioStream(onRequestAudioStream, attachment) }, onAudioEnded = {})()
            }
        }
    }
    Row(Modifier.padding(vertical = 3.dp).widthIn(min = 220.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onPlay, modifier = Modifier.size(42.dp).clip(CircleShape).background(migBlue)) {
            Icon(
                if (playing) Icons.Default.Pause else Icons.Default.PlayArrow,
                if (playing) "Пауза" else "Воспроизвести",
                tint = Color.White,
            )
        }
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(
                if (attachment.type == "voice") "Голосовое сообщение" else attachment.original_name ?: "Аудио",
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = BubbleInk,
            )
            if (active && playback.durationMs > 0) {
                // Progress is position over duration, clamped to 0..1, so 30000 of 120000 ms shows
                // 0.25. A tap seeks to x / width × duration: at 60px of a 240px bar on 120000 ms
                // it seeks to 30000 ms. Keying pointerInput on durationMs restarts the detector
                // when the duration changes.
                LinearProgressIndicator(
                    progress = { (playback.positionMs.toFloat() / playback.durationMs).coerceIn(0f, 1f) },
                    // A tap on the bar seeks there.
                    modifier = Modifier.fillMaxWidth()
                        .pointerInput(playback.durationMs) { detectTapGestures { BralebexAudioPlayer.seekTo((it.x / size.width * playback.durationMs).toLong()) } }
                        .padding(vertical = 4.dp),
                    color = migBlue,
                )
                // Both values are converted from milliseconds to seconds for formatDuration.
                Text(
                    "${formatDuration(playback.positionMs / 1000)} / ${formatDuration(playback.durationMs / 1000)}",
                    fontSize = 12.sp,
                    color = SecondaryText,
                )
            } else {
                // When not playing, the row shows the duration if it is positive, else the file
                // size, else nothing.
                Text(
                    attachment.duration?.takeIf { it > 0 }?.let { formatDuration(it.toLong()) } ?: attachment.size?.let(::formatSize).orEmpty(),
                    fontSize = 12.sp,
                    color = SecondaryText,
                )
            }
        }
        // The speed chip appears only on the active row. A tap cycles the shared player's speed,
        // which affects whatever it is playing.
        if (active) {
            Text(
                speedLabel(playback.speed),
                color = migBlue,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { BralebexAudioPlayer.cycleSpeed(context) }.padding(6.dp),
            )
        }
        if (onDownload != null) {
            IconButton(onClick = AttachmentDownloadClick(onDownload, attachment)) {
                Icon(Icons.Default.Download, "Скачать", tint = SecondaryText)
            }
        }
    }
}

/**
 * Whole speeds drop the decimal: 1.0 gives "1x", 2.0 gives "2x", and 1.5 gives "1.5x".
 */
private fun speedLabel(speed: Float): String = if (speed == speed.toInt().toFloat()) "${speed.toInt()}x" else "${speed}x"

/**
 * A tap on the whole row opens the file. The optional download button sits at the end with its own
 * click.
 */
@Composable
private fun FileAttachment(attachment: Attachment, onOpen: (Attachment) -> Unit, onDownload: ((Attachment) -> Unit)?) {
    Row(
        Modifier.padding(vertical = 3.dp).widthIn(min = 200.dp).clickable(onClick = OpenFileAttachmentClick(onOpen, attachment)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(42.dp).clip(CircleShape).background(migBlue), contentAlignment = Alignment.Center) {
            Icon(Icons.AutoMirrored.Filled.InsertDriveFile, contentDescription = null, tint = Color.White)
        }
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            AttachmentNameText(attachment)
            AttachmentSizeText(attachment)
        }
        // DownloadButtonContent returns a composable that is invoked here, and only when
        // onDownload exists.
        if (onDownload != null) DownloadButtonContent(onDownload, attachment)()
    }
}

/** Add-reaction, pinned mark, "изменено", time, and the pending or failed state. */
@Composable
private fun MetaLine(message: Message, pinned: Boolean, onAddReaction: ((String) -> Unit)?, onRetry: () -> Unit) {
    // failed adds a second row under the meta line, so MetaLine emits two rows into the bubble's
    // Column.
    val failed = message.local_state == "failed"
    Row(Modifier.padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        // Reacting is offered only when a callback exists and the message is sent: no local_state
        // and a non-blank id.
        if (onAddReaction != null && message.local_state == null && message.id.isNotBlank()) {
            Box {
                // The menu's open flag lives inside this Box, so each bubble's menu opens and
                // closes on its own.
                var open by remember { mutableStateOf(false) }
                Icon(
                    Icons.Default.AddReaction,
                    "Добавить реакцию",
                    tint = SecondaryText,
                    modifier = Modifier.size(16.dp).clickable { open = true },
                )
                // All quick reactions sit in a single Row inside the menu. Picking one closes the
                // menu before calling onAddReaction.
                DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                    Row {
                        QuickReactions.forEach { emoji ->
                            DropdownMenuItem(
                                text = { Text(emoji, fontSize = 20.sp) },
                                onClick = {
                                    open = false
                                    onAddReaction(emoji)
                                },
                                modifier = Modifier.width(52.dp),
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.width(6.dp))
        }
        if (pinned) {
            Icon(Icons.Default.PushPin, "Закреплено", tint = SecondaryText, modifier = Modifier.size(12.dp))
            Spacer(Modifier.width(3.dp))
        }
        if (message.edited_at != null) {
            Text("изменено", fontSize = 11.sp, color = SecondaryText)
            Spacer(Modifier.width(4.dp))
        }
        Text(messageTimeLabel(message), fontSize = 11.sp, color = SecondaryText)
        // Only "pending" and "failed" get an icon. Any other local_state value shows only the
        // time.
        when (message.local_state) {
            "pending" -> Icon(Icons.Default.Schedule, "Отправляется", tint = SecondaryText, modifier = Modifier.padding(start = 3.dp).size(12.dp))
            "failed" -> Icon(Icons.Default.ErrorOutline, "Не отправлено", tint = MaterialTheme.colorScheme.error, modifier = Modifier.padding(start = 3.dp).size(13.dp))
        }
    }
    // Shows local_error when present, else the fallback text, with a retry link that calls
    // onRetry.
    if (failed) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(message.local_error ?: "Не отправлено", fontSize = 12.sp, color = MaterialTheme.colorScheme.error, maxLines = 2)
            Text(
                "Повторить",
                fontSize = 12.sp,
                color = migBlue,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 8.dp).clickable(onClick = onRetry),
            )
        }
    }
}
