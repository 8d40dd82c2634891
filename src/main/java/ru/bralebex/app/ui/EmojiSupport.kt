/*
 * Shows an emoji picker with a recent tab and fixed categories, and tells whether a message is a
 * single emoji. Tapping a grid cell calls recordRecentEmoji, which moves that emoji to the front
 * of a capped history in SharedPreferences and returns the new list for the panel to show, then
 * hands the emoji to the caller. loadRecent and recordRecentEmoji share one preferences file, key
 * and separator, so they must change together. isStandaloneEmojiMessage first asks a grapheme
 * break iterator for exactly one cluster, then requires one emoji-range code point.
 */
package ru.bralebex.app.ui

import android.content.Context
import android.icu.text.BreakIterator
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.bralebex.app.migBlue

/**
 * Splitting only on spaces keeps multi-code-point items such as "☹️" whole, so each entry is one
 * grid cell.
 */
private val emojiCategories = listOf(
    EmojiCategory("smile", "😀", "Смайлы", emojiList("😀 😃 😄 😁 😆 😅 😂 🙂 🙃 😉 😊 😇 🥰 😍 🤩 😘 😋 😜 🤪 🤗 🤭 🤫 🤔 🫡 😐 😑 😶 🙄 😏 😣 😥 😮 🤐 😯 😪 😫 🥱 😴 😌 🤓 😎 🥳 😕 🫤 😟 🙁 ☹️ 😲 😖 😞 😓 😩 😤 😡 😠 🤬 😈 👿 💀 👻 🤖")),
    EmojiCategory("people", "👋", "Жесты", emojiList("👋 🤚 🖐️ ✋ 🖖 👌 🤌 🤏 ✌️ 🤞 🫰 🤟 🤘 🤙 👈 👉 👆 👇 ☝️ 👍 👎 ✊ 👊 🤛 🤜 👏 🙌 🫶 👐 🤲 🤝 🙏 ✍️ 💪 🦾")),
    EmojiCategory("animals", "🐶", "Животные", emojiList("🐶 🐱 🐭 🐹 🐰 🦊 🐻 🐼 🐨 🐯 🦁 🐮 🐷 🐸 🐵 🐔 🐧 🐦 🦆 🦅 🦉 🐺 🐗 🐴 🦄 🐝 🦋 🐌 🐞 🐢 🐍 🦎 🐙 🐠 🐬 🐳")),
    EmojiCategory("food", "🍕", "Еда", emojiList("🍏 🍎 🍐 🍊 🍋 🍌 🍉 🍇 🍓 🫐 🍈 🍒 🍑 🥭 🍍 🥥 🥝 🍅 🥑 🍆 🥔 🥕 🌽 🌶️ 🥐 🍞 🧀 🍔 🍟 🍕 🌭 🥪 🌮 🍣 🍰 🎂 ☕")),
    EmojiCategory("activity", "⚽", "Активность", emojiList("⚽ 🏀 🏈 ⚾ 🎾 🏐 🏉 🎱 🏓 🏸 🥅 🏒 🥊 🥋 🎽 🛹 🛼 🏆 🥇 🎮 🎯 🎲 🎸 🎹 🎤 🎧")),
    EmojiCategory("travel", "🚗", "Транспорт", emojiList("🚗 🚕 🚌 🚎 🏎️ 🚓 🚑 🚒 🚐 🛻 🚚 🚜 🏍️ 🚲 ✈️ 🚀 🚁 🚂 🚆 🚇 🚢 ⛵ 🗺️ 🏝️ 🏔️ 🏠 🏢 🌍 🌎 🌏")),
    EmojiCategory("symbols", "❤️", "Символы", emojiList("❤️ 🧡 💛 💚 💙 💜 🖤 🤍 🤎 💔 ❣️ 💕 💞 💓 💗 💖 💘 💝 💟 ☮️ ✝️ ☪️ 🕉️ ☯️ ✡️ ♾️ ❗ ❓ 💯 🔥 ✨ ⭐ 🎉 🎊 ✅ ❌")),
)

/**
 * Serves both as the preferences key and as the category value of the recent tab, so no category
 * key may equal it.
 */
private const val RECENT_KEY = "recent"
private const val RECENT_PREFS = "bralebex_emoji"
/**
 * A control character that no emoji string contains, so the joined history splits back into the
 * same items.
 */
private const val RECENT_SEPARATOR = "\u0001"

/**
 * Trims first, so " 😀 " is accepted while "😀😀" fails because the iterator finds a second boundary.
 */
fun isStandaloneEmojiMessage(text: String): Boolean {
    val compact = text.trim()
    if (compact.isEmpty()) return false
    // The message must consist of exactly one grapheme cluster.
    val iterator = BreakIterator.getCharacterInstance()
    iterator.setText(compact)
    iterator.first()
    val end = iterator.next()
    // The first boundary must be the whole string; for "ab" it falls after "a", so the text is
    // rejected.
    if (end == BreakIterator.DONE || end != compact.length) return false
    if (iterator.next() != BreakIterator.DONE) return false
    // One cluster is not enough: "a" passes the iterator but has no matching code point, while
    // "❤️" matches through its first code point.
    return compact.codePoints().toArray().any { codePoint -> looksLikeEmojiCodePoint(codePoint) }
}

@Composable
fun EmojiPickerPanel(
    modifier: Modifier = Modifier,
    onEmojiSelected: (String) -> Unit,
) {
    val context = LocalContext.current
    // The panel opens on the recent tab.
    var category by remember { mutableStateOf(RECENT_KEY) }
    // Read from preferences only on first composition. Later changes reach the UI through the list
    // returned by recordRecentEmoji.
    var recent by remember { mutableStateOf(loadRecent(context)) }
    // An empty history on the recent tab falls back to the first 24 emojis of the first category;
    // an unknown key yields an empty grid.
    val visibleEmojis = when {
        category == RECENT_KEY && recent.isNotEmpty() -> recent
        category == RECENT_KEY -> emojiCategories.first().emojis.take(24)
        else -> emojiCategories.firstOrNull { it.key == category }?.emojis.orEmpty()
    }
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = Color(0xFFF4F5F6),
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 6.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The recent tab button comes first, followed by one button per category in list
                // order.
                EmojiCategoryButton(
                    emoji = "🕘",
                    selected = category == RECENT_KEY,
                    onClick = { category = RECENT_KEY },
                )
                emojiCategories.forEach { item ->
                    EmojiCategoryButton(
                        emoji = item.icon,
                        selected = category == item.key,
                        onClick = { category = item.key },
                    )
                }
            }
            Text(
                text = if (category == RECENT_KEY) {
                    "Недавние"
                } else {
                    emojiCategories.firstOrNull { it.key == category }?.title.orEmpty()
                },
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 3.dp),
                color = Color(0xFF656565),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge,
            )
            // Columns are at least 42dp wide, and weight gives the grid the height left after the
            // tabs and title.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 42.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Emoji strings serve as item keys, so each shown list must hold no duplicates;
                // recordRecentEmoji removes repeats before saving.
                items(visibleEmojis, key = { it }, contentType = { null }) { emoji ->
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clickable {
                                // The state is replaced with the returned list, so the grid
                                // reorders at once without reading preferences again.
                                recent = recordRecentEmoji(context, emoji)
                                onEmojiSelected(emoji)
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = emoji,
                            fontSize = 28.sp,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun EmojiCategoryButton(
    emoji: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Surface(
        modifier = Modifier
            .size(38.dp)
            .clickable(onClick = onClick),
        shape = CircleShape,
        color = if (selected) {
            migBlue.copy(alpha = 0.16f)
        } else {
            Color.Transparent
        },
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(text = emoji, fontSize = 20.sp)
        }
    }
}

/**
 * Filtering blanks drops the empty pieces that doubled spaces would produce.
 */
private fun emojiList(value: String): List<String> = value
    .split(' ')
    .filter { it.isNotBlank() }

/**
 * A missing entry gives an empty list, and at most 32 items are kept even if more were stored.
 */
private fun loadRecent(context: Context): List<String> = context
    .getSharedPreferences(RECENT_PREFS, Context.MODE_PRIVATE)
    .getString(RECENT_KEY, null)
    ?.split(RECENT_SEPARATOR)
    ?.filter { it.isNotBlank() }
    ?.take(32)
    ?: emptyList()

private fun recordRecentEmoji(context: Context, emoji: String): List<String> {
    // History [A, B, C] after tapping B becomes [B, A, C]; with 32 items, a new emoji pushes out
    // the last one.
    val updated = (listOf(emoji) + loadRecent(context).filterNot { it == emoji }).take(32)
    // apply writes asynchronously, so callers rely on the returned list rather than reading
    // preferences back.
    context.getSharedPreferences(RECENT_PREFS, Context.MODE_PRIVATE)
        .edit()
        .putString(RECENT_KEY, updated.joinToString(RECENT_SEPARATOR))
        .apply()
    return updated
}

/**
 * A code point counts if it lies in any of four ranges or equals any of ten single values; one
 * match anywhere in the text is enough.
 */
private fun looksLikeEmojiCodePoint(codePoint: Int): Boolean =
    codePoint in 0x1F000..0x1FAFF ||
        codePoint in 0x2600..0x27BF ||
        codePoint in 0x2300..0x23FF ||
        codePoint in 0x1F1E6..0x1F1FF ||
        codePoint == 0x00A9 ||
        codePoint == 0x00AE ||
        codePoint == 0x203C ||
        codePoint == 0x2049 ||
        codePoint == 0x2122 ||
        codePoint == 0x2139 ||
        codePoint == 0x3030 ||
        codePoint == 0x303D ||
        codePoint == 0x3297 ||
        codePoint == 0x3299
