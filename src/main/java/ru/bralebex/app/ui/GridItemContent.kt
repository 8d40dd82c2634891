/*
 * Draws one square, rounded grid cell for the message and attachment at a given index. It picks a
 * preview URL, builds an image request with an optional bearer token, and shows the image cropped
 * to fill the cell. A play icon is drawn on top for video. A tap passes the attachment to the open
 * callback. A long press writes the message id into the shared jump-candidate state through
 * JumpToMessageAction, where other code holding that state can read it.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
import coil3.request.ImageRequest
import ru.bralebex.app.model.Attachment
import ru.bralebex.app.model.Message

class GridItemContent(
    private val items: List<Pair<Message, Attachment>>,
    private val accessToken: String?,
    private val onOpenAttachment: (Attachment) -> Unit,
    private val jumpCandidateMessageIdState: MutableState<String?>
) {
    @Composable
    @OptIn(ExperimentalFoundationApi::class)
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if index is outside items.
        val (message, attachment) = items[index]
        val ctx = LocalContext.current
        // The preview source falls back in order: the explicit thumbnail URL, then a thumbnail
        // path built from a non-blank id, then the full URL. For example, a null thumbnail with id
        // "42" gives "/api/uploads/42/thumbnail" before absoluteMediaUrl is applied.
        val previewUrl = absoluteMediaUrl(
            attachment.thumbnail_url
                ?: attachment.id.takeIf(String::isNotBlank)?.let { "/api/uploads/$it/thumbnail" }
                ?: attachment.url
        )
        // Rebuilt only when the URL or the token changes. A null or blank token sends no
        // Authorization header, and a null URL yields no request, so no image is drawn.
        val request = remember(previewUrl, accessToken) {
            previewUrl?.let {
                ImageRequest.Builder(ctx).data(it).httpHeaders(NetworkHeaders.Builder().apply { accessToken?.takeIf(String::isNotBlank)?.let { token -> set("Authorization", "Bearer $token") } }.build()).build()
            }
        }
        val onLongClickAction = remember(message) {
            JumpToMessageAction(message, jumpCandidateMessageIdState)
        }
        val onAttachmentClickAction = remember(onOpenAttachment, attachment) {
            {
                onOpenAttachment(attachment)
            }
        }
        Box(
            Modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFFE3E6E8))
                .combinedClickable(
                    onLongClick = onLongClickAction,
                    onClick = onAttachmentClickAction
                )
        ) {
            if (request != null) AsyncImage(request, attachment.original_name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            if (attachment.type.equals("video", true) || attachment.mime_type.orEmpty().startsWith("video/")) Icon(Icons.Default.PlayCircle, null, Modifier.align(Alignment.Center).size(34.dp), tint = Color.White)
        }
    }
}
