/*
 * Maps a list index to a content type by applying contentType to the item there; an out-of-range
 * index throws.
 */
package ru.bralebex.app.ui

class AddMemberCandidatesContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
